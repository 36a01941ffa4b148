// Stand-in for the game (Minecraft): the client. It holds the screen, options, packs, textures and
// sounds, runs queued tasks and ticks, draws frames and routes input, as the game does for the mod.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 implements Executor {
    private static volatile class_310 instance;

    /** The screen shown now; null while in game. */
    public class_437 field_1755;
    public final Options field_1690 = new Options();
    public final class_327 font = new class_327();
    public final int scale = 2;
    public int guiWidth = 640, guiHeight = 360;
    public int mouseX, mouseY;
    private final Path gameDir = FabricLoader.getInstance().getGameDir();
    private final class_3283 packs = new class_3283(method_1479());
    private final Textures textures = new Textures();
    private final Sounds sounds = new Sounds();
    private final DefaultPack vanilla = new DefaultPack();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Shows a screen (null: back to the game). */
    public void method_1507(class_437 screen) {
        // The old screen gets no removal call here, and null always returns to the game view; the
        // game calls removed() on the old screen and shows the title screen when null is set with
        // no world loaded.
        field_1755 = screen;
        if (screen != null) initScreen(screen);
    }

    private void initScreen(class_437 screen) {
        screen.init(this, guiWidth, guiHeight);
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners()) l.afterInit(this, screen, guiWidth, guiHeight);
    }

    /** The window changed size: the screen is built again for the new GUI size. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (field_1755 != null) initScreen(field_1755);
    }

    public Path method_1479() {
        return gameDir.resolve("resourcepacks");
    }

    public class_3283 method_1520() {
        return packs;
    }

    public void method_1521() {
        // Nothing is reloaded here, only printed; the game reloads every resource pack and returns
        // a future that completes when that reload ends.
        System.out.println("Reloading resources: " + field_1690.field_1887);
    }

    public DefaultPack method_45573() {
        return vanilla;
    }

    public Textures method_1531() {
        return textures;
    }

    public Sounds method_1483() {
        return sounds;
    }

    /** Queues a task for the client thread. */
    @Override
    public void execute(Runnable task) {
        // Every task is queued here until runTasks, even when execute is called from the client
        // thread, where the game runs the task at once.
        tasks.add(task);
    }

    // ---- the loop ----

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    public void tick() {
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
    }

    /** Draws one frame of the current screen, or of the game when none is shown. */
    public BufferedImage render() {
        BufferedImage target = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        class_332 ctx = new class_332(target, scale, textures.map::get);
        if (field_1755 != null) {
            field_1755.method_25394(ctx, mouseX, mouseY, 0f);
        } else {
            ctx.method_25296(0, 0, guiWidth, guiHeight, 0xFF79A6FF, 0xFF3F7A2E);
            ctx.method_51433(font, "In game (stand-in) - Escape: menu, " + keyName(0) + ": open Ellavo", 8, 8, 0xFFFFFFFF, true);
        }
        return target;
    }

    private String keyName(int i) {
        return KeyBindingHelper.REGISTERED.size() > i ? KeyBindingHelper.REGISTERED.get(i).method_16007().getString() : "?";
    }

    // ---- input, in GUI units and GLFW key codes ----

    private class_11909 mouse(double x, double y, int button) {
        mouseX = (int) x;
        mouseY = (int) y;
        return new class_11909(x, y, new class_11909.Button(button));
    }

    public void mousePressed(double x, double y, int button) {
        class_11909 e = mouse(x, y, button);
        if (field_1755 != null) field_1755.method_25402(e, false);
    }

    public void mouseDragged(double x, double y, int button, double dx, double dy) {
        class_11909 e = mouse(x, y, button);
        if (field_1755 != null) field_1755.method_25403(e, dx, dy);
    }

    public void mouseReleased(double x, double y, int button) {
        class_11909 e = mouse(x, y, button);
        if (field_1755 != null) field_1755.method_25406(e);
    }

    public void mouseMoved(double x, double y) {
        mouse(x, y, 0);
    }

    /** Positive amounts scroll up. */
    public void mouseScrolled(double x, double y, double amount) {
        mouse(x, y, 0);
        if (field_1755 != null) field_1755.method_25401(x, y, 0, amount);
    }

    /** In game keys go to the key bindings (Escape pauses); otherwise to the screen. */
    public void keyPressed(int key, int modifiers) {
        if (field_1755 != null) {
            field_1755.method_25404(new class_11908(key, modifiers));
        } else if (key == 256) {
            method_1507(new class_433());
        } else {
            for (class_304 k : KeyBindingHelper.REGISTERED) if (k.code == key) k.press();
        }
    }

    public void charTyped(char c) {
        if (field_1755 != null) field_1755.charTyped(c);
    }

    /** The options: enabled resource packs and volumes. */
    public final class Options {
        /** Enabled pack ids in order, last on top. */
        public final List<String> field_1887 = new ArrayList<>();

        /** Copies the manager's enabled packs, reloading when the list changed. */
        public void method_49598(class_3283 manager) {
            if (field_1887.equals(manager.enabled)) return;
            field_1887.clear();
            field_1887.addAll(manager.enabled);
            method_1521();
        }

        public float method_71978(class_3419 category) {
            // Always full volume here; the game returns the volume the player set for that
            // category.
            return 1f;
        }
    }

    /** Registered textures. */
    public static final class Textures {
        public final Map<class_2960, class_1043> map = new ConcurrentHashMap<>();

        public void method_4616(class_2960 id, class_1043 texture) {
            map.put(id, texture);
        }

        public void method_4615(class_2960 id) {
            map.remove(id);
        }
    }

    /** The sound manager; there is no sound device here, so it says what it would play. */
    public static final class Sounds {
        public void method_4873(class_1109 sound) {
            System.out.println("Playing sound " + sound.event().id() + " (no sound device here)");
        }
    }

    /** The built-in vanilla pack: assets/<namespace>/<path> on the classpath. */
    public static final class DefaultPack {
        public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
            URL url = class_310.class.getResource("/assets/" + id.namespace() + "/" + id.path());
            return url == null ? null : url::openStream;
        }
    }
}
