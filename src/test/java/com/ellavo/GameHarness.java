/*
 * Sets up a temporary game folder, starts the game on it and acts as the player: clicks, keys,
 * typing and hover sweeps all end by drawing a frame. frame renders the current screen into an
 * image at twice the GUI scale through a drawing context that records each drawn string and its
 * box in texts; find, shows and click read only that list, so they see what the last frame drew.
 * System.out is copied into a buffer for the whole run, which out exposes to tests checking
 * printed messages. await polls a condition while running client tasks, the common way to wait for
 * background work.
 */
package com.ellavo;

import com.ellavo.library.PackLibrary;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import org.joml.Vector2f;
import standin.Launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** A game folder with packs, the stand-in game started on it, and a player's hands on its screens. */
public final class GameHarness {
    /**
     * A drawn string's box in GUI coordinates, x and y top-left and x2 and y2 bottom-right; click
     * aims at its centre.
     */
    public record Text(String s, float x, float y, float x2, float y2) {
        float cx() { return (x + x2) / 2; }
        float cy() { return (y + y2) / 2; }
    }

    public final Path dir;
    public class_310 client;
    public final List<Text> texts = new ArrayList<>();
    public BufferedImage image;
    /**
     * Static and never cleared, so out holds everything printed since this class loaded, across
     * tests, and checks use contains.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        PrintStream real = System.out;
        // Every byte goes both to the buffer and to the real stream.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { OUT.write(b); real.write(b); }
        }, true));
    }

    public GameHarness(Path dir) {
        this.dir = dir;
        // These properties are global, so each harness points the game folder and user.home at its
        // own folder, and the last one created wins.
        System.setProperty("standin.gameDir", dir.toString());
        System.setProperty("user.home", dir.resolve("home").toString());
    }

    public Path packs() { return dir.resolve("resourcepacks"); }

    /** Starts the game as the launcher does, with a fresh set of listeners, and waits for the scan. */
    public GameHarness start() throws Exception {
        // Listener lists and key bindings are static; clearing them keeps an earlier test's game
        // from reacting in this one.
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ScreenEvents.AFTER_INIT.listeners().clear();
        KeyBindingHelper.REGISTERED.clear();
        // Waiting first keeps a scan left from earlier from overlapping the new start.
        await(() -> !PackLibrary.isScanning());
        client = Launcher.start();
        // The tests' fixed positions, such as hover row 101, assume this size.
        client.resize(1000, 520);
        rescan();
        return this;
    }

    public static void rescan() {
        await(() -> !PackLibrary.isScanning());
        // join blocks until the new scan has indexed the packs written before start.
        PackLibrary.rescan().join();
    }

    public String out() { return OUT.toString(); }

    // ---- packs ----

    public static byte[] png(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // TYPE_INT_ARGB keeps the given alpha in every pixel.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] ogg() throws IOException {
        // Read from the test classpath root; each call gives a new array with the same bytes,
        // which assertArrayEquals compares.
        return GameHarness.class.getResourceAsStream("/pop.ogg").readAllBytes();
    }

    public static byte[] meta(String description) {
        // The description is inserted as it is, so a quote in it would break the JSON.
        return ("{\"pack\":{\"pack_format\":46,\"description\":\"" + description + "\"}}").getBytes();
    }

    /** Entries as alternating path, bytes (byte[] or String). */
    public static Map<String, byte[]> files(Object... pathAndData) {
        // LinkedHashMap keeps the given order in zips and folders; a repeated path keeps its first
        // position and the last data.
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (int i = 0; i < pathAndData.length; i += 2)
            m.put((String) pathAndData[i], pathAndData[i + 1] instanceof String s ? s.getBytes() : (byte[]) pathAndData[i + 1]);
        return m;
    }

    public static Path zip(Path file, Map<String, byte[]> entries) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(file))) {
            for (var e : entries.entrySet()) {
                // Entry names are written as given, including .. parts, so tests can build unusual
                // archives.
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return file;
    }

    public static Path folder(Path dir, Map<String, byte[]> entries) throws IOException {
        for (var e : entries.entrySet()) {
            Path f = dir.resolve(e.getKey());
            Files.createDirectories(f.getParent());
            Files.write(f, e.getValue());
        }
        return dir;
    }

    // ---- the player's hands ----

    /** Runs queued tasks and draws one frame of the current screen, noting where each text went. */
    public GameHarness frame() {
        client.runTasks();
        // A new image and an empty text list every frame, so nothing from an earlier frame can be
        // found.
        image = new BufferedImage(client.guiWidth * 2, client.guiHeight * 2, BufferedImage.TYPE_INT_ARGB);
        texts.clear();
        // Scale 2 matches the doubled image size.
        class_332 ctx = new class_332(image, 2, client.method_1531().map::get) {
            private void note(String s, boolean bold, int x, int y) {
                // Both corners pass through the context's current transform, so text in scrolled
                // or scaled areas is noted where it lands; the height is taken as 8.
                Vector2f a = method_51448().transformPosition(x, y, new Vector2f());
                Vector2f b = method_51448().transformPosition(x + client.font.width(s, bold), y + 8, new Vector2f());
                texts.add(new Text(s, a.x, a.y, b.x, b.y));
            }
            // Each text overload notes its string and then draws as usual, so the rendering itself
            // is unchanged.
            @Override public void method_51433(class_327 f, String s, int x, int y, int c, boolean sh) {
                note(s, false, x, y);
                super.method_51433(f, s, x, y, c, sh);
            }
            @Override public void method_51439(class_327 f, class_2561 s, int x, int y, int c, boolean sh) {
                note(s.getString(), s.bold(), x, y);
                super.method_51439(f, s, x, y, c, sh);
            }
            @Override public void method_51430(class_327 f, class_5481 l, int x, int y, int c, boolean sh) {
                note(l.text(), l.bold(), x, y);
                super.method_51430(f, l, x, y, c, sh);
            }
        };
        // With no screen open the frame stays blank and texts stays empty.
        if (client.field_1755 != null) client.field_1755.method_25394(ctx, client.mouseX, client.mouseY, 0);
        return this;
    }

    public Text find(String s) {
        // An exact match wins over a prefix match whatever the drawing order, so click("Red")
        // never lands on a longer label that starts with Red.
        for (Text t : texts) if (t.s.equals(s)) return t;
        for (Text t : texts) if (t.s.startsWith(s)) return t;
        throw new AssertionError("\"" + s + "\" is not on screen: " + texts.stream().map(Text::s).toList());
    }

    public boolean shows(String s) {
        // Unlike find, any containing text counts, so part of a longer line is enough.
        return texts.stream().anyMatch(t -> t.s.contains(s));
    }

    public void assertShows(String s) {
        assertTrue(shows(s), () -> "\"" + s + "\" is not on screen: " + texts.stream().map(Text::s).toList());
    }

    public GameHarness click(String label) {
        Text t = find(label);
        return clickAt(t.cx(), t.cy());
    }

    public GameHarness clickAt(double x, double y) {
        // Press and release at one point make a single click with button 0; the frame that follows
        // lets the next find see the result.
        client.mousePressed(x, y, 0);
        client.mouseReleased(x, y, 0);
        return frame();
    }

    public GameHarness key(int key) { return key(key, 0); }

    public GameHarness key(int key, int modifiers) {
        client.keyPressed(key, modifiers);
        return frame();
    }

    /** Empties the focused field with End and Backspace. */
    public GameHarness clearField() {
        client.keyPressed(269, 0);
        // 130 Backspaces are more than any text these tests type.
        for (int i = 0; i < 130; i++) client.keyPressed(259, 0);
        return frame();
    }

    public GameHarness type(String s) {
        for (char c : s.toCharArray()) client.charTyped(c);
        return frame();
    }

    /** Hovers along a line until a tooltip (or any text) reading label shows, and clicks there. */
    public GameHarness clickWhereHoverShows(String label, int y, int fromX, int toX) {
        // Steps of 3 GUI units; the first x whose frame shows the label exactly is clicked.
        for (int x = fromX; x < toX; x += 3) {
            client.mouseMoved(x, y);
            frame();
            if (texts.stream().anyMatch(t -> t.s.equals(label))) return clickAt(x, y);
        }
        // fail always throws; its generic return type lets it stand as the result.
        return fail("no hover shows " + label);
    }

    /** Runs the client's tasks until the condition holds. */
    public static void await(BooleanSupplier done) {
        // Fifteen seconds before failing with timed out.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            // The client is looked up on every pass and may be null before the game starts, as
            // when start waits for a scan.
            class_310 c = class_310.method_1551();
            if (c != null) c.runTasks();
            if (System.currentTimeMillis() > end) fail("timed out");
            // A 5 ms pause between checks; an interrupt is rethrown unchecked.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
