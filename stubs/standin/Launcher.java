// Stand-in for the game's launcher and Fabric's loader: loads the mods named by fabric.mod.json on
// the classpath, opens a window on the title screen and runs the loop (20 ticks a second, queued
// tasks, one frame of the current screen), turning window input into the game's events.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;
import net.minecraft.class_442;

public final class Launcher {
    private Launcher() {}

    /** Creates the client, loads every client entrypoint, and shows the title screen. */
    public static class_310 start() throws Exception {
        class_310 client = new class_310();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(r).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only client entrypoints run; Fabric's loader also runs each mod's main entrypoints,
            // before these.
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                // The object form's adapter is ignored and value must name a class, while Fabric
                // also accepts a field or method given after ::.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        client.method_1507(new class_442());
        return client;
    }

    /** Arguments: [--packsmc [port] [catalog.json]] also starts the PacksMC stand-in and points the mod at it. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--packsmc")) {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
            String catalog = args.length > 2 ? args[2] : "stubs/packsmc/catalog.json";
            PacksMcServer.startForGame(port, Path.of(catalog));
        }
        class_310 client = start();
        SwingUtilities.invokeLater(() -> window(client));
    }

    private static void window(class_310 client) {
        int scale = client.scale;
        BufferedImage[] frame = {null};
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                if (frame[0] != null) g.drawImage(frame[0], 0, 0, null);
            }
        };
        panel.setPreferredSize(new Dimension(1280, 720));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            int lastX, lastY;

            private int button(MouseEvent e) {
                // Every extra mouse button becomes 2, where GLFW numbers them 3 and up.
                return SwingUtilities.isLeftMouseButton(e) ? 0 : SwingUtilities.isRightMouseButton(e) ? 1 : 2;
            }

            @Override public void mousePressed(MouseEvent e) {
                panel.requestFocusInWindow();
                lastX = e.getX(); lastY = e.getY();
                client.mousePressed((double) e.getX() / scale, (double) e.getY() / scale, button(e));
            }
            @Override public void mouseReleased(MouseEvent e) {
                client.mouseReleased((double) e.getX() / scale, (double) e.getY() / scale, button(e));
            }
            @Override public void mouseDragged(MouseEvent e) {
                client.mouseDragged((double) e.getX() / scale, (double) e.getY() / scale, button(e),
                        (double) (e.getX() - lastX) / scale, (double) (e.getY() - lastY) / scale);
                lastX = e.getX(); lastY = e.getY();
            }
            @Override public void mouseMoved(MouseEvent e) {
                client.mouseMoved((double) e.getX() / scale, (double) e.getY() / scale);
            }
            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                client.mouseScrolled((double) e.getX() / scale, (double) e.getY() / scale, -e.getPreciseWheelRotation());
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                // The Super modifier, GLFW's 8, is never set.
                int mods = (e.isShiftDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isAltDown() ? 4 : 0);
                client.keyPressed(glfwKey(e), mods);
            }
            @Override public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) client.charTyped(c);
            }
        });
        panel.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent e) {
                client.resize(Math.max(1, panel.getWidth() / scale), Math.max(1, panel.getHeight() / scale));
            }
        });

        JFrame window = new JFrame("Minecraft (stand-in)");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.add(panel);
        window.pack();
        window.setVisible(true);
        panel.requestFocusInWindow();

        long[] nextTick = {System.currentTimeMillis()};
        new Timer(16, e -> {
            for (long now = System.currentTimeMillis(); nextTick[0] <= now; nextTick[0] += 50) client.tick();
            client.runTasks();
            frame[0] = client.render();
            panel.repaint();
        }).start();
    }

    /** A window key as the game's GLFW key code. */
    static int glfwKey(KeyEvent e) {
        return switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE -> 256;
            case KeyEvent.VK_ENTER -> e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD ? 335 : 257;
            case KeyEvent.VK_TAB -> 258;
            case KeyEvent.VK_BACK_SPACE -> 259;
            case KeyEvent.VK_INSERT -> 260;
            case KeyEvent.VK_DELETE -> 261;
            case KeyEvent.VK_RIGHT -> 262;
            case KeyEvent.VK_LEFT -> 263;
            case KeyEvent.VK_DOWN -> 264;
            case KeyEvent.VK_UP -> 265;
            case KeyEvent.VK_HOME -> 268;
            case KeyEvent.VK_END -> 269;
            // Unlisted keys pass AWT's own code, which matches GLFW for letters and digits but not
            // for keys such as F1 (112 here, 290 in GLFW) or Page Up.
            default -> e.getKeyCode();
        };
    }
}
