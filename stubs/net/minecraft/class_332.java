// Stand-in for the game (Minecraft): the draw context. It draws into a java.awt image in GUI units,
// honouring the pose matrix and the scissor stack.
package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Graphics2D g;
    private final int scale, width, height;
    private final Function<class_2960, class_1043> textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Draws into target, whose pixels are GUI units times scale. */
    public class_332(BufferedImage target, int scale, Function<class_2960, class_1043> textures) {
        this.g = target.createGraphics();
        this.scale = scale;
        this.width = target.getWidth() / scale;
        this.height = target.getHeight() / scale;
        this.textures = textures;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** Sets the GUI scale, the scissor and the pose before each draw. */
    private Graphics2D prepare() {
        g.setTransform(AffineTransform.getScaleInstance(scale, scale));
        g.setClip(scissors.peek());
        g.transform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        return g;
    }

    /**
     * Every draw here goes straight into the image at once; the game records GUI draws and renders
     * them later.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare().setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Vertical gradient from top to bottom colour. */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        prepare().setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    private void text(String s, boolean bold, int x, int y, int color, boolean shadow) {
        prepare().setFont(bold ? class_327.BOLD : class_327.PLAIN);
        if (shadow) {
            g.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            g.drawString(s, x + 1, y + 1 + class_327.BASELINE);
        }
        g.setColor(new Color(color, true));
        g.drawString(s, x, y + class_327.BASELINE);
    }

    public void method_51433(class_327 font, String s, int x, int y, int color, boolean shadow) {
        text(s, false, x, y, color, shadow);
    }

    public void method_51439(class_327 font, class_2561 s, int x, int y, int color, boolean shadow) {
        text(s.getString(), s.bold(), x, y, color, shadow);
    }

    public void method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
        text(line.text(), line.bold(), x, y, color, shadow);
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** Pushes a scissor, intersected with the one in force. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle top = scissors.peek();
        scissors.push(top == null ? r : top.intersection(r));
    }

    public void method_44380() {
        scissors.pop();
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    /** A new layer; draw order already puts later draws on top. */
    public void method_71048() {}

    /** Draws the region (u, v, regionW, regionH) of a registered texture scaled into the box. */
    public void method_25302(class_10799 pipeline, class_2960 id, int x, int y, float u, float v, int w, int h,
                             int regionW, int regionH, int texW, int texH) {
        // An unregistered id draws nothing here, whereas the game tries to load the texture from
        // resources and falls back to its missing texture. The pipeline and the texW/texH values
        // are ignored, so u and v are pixels of the image itself, which matches the game only
        // while the image is texW by texH.
        class_1043 tex = textures.apply(id);
        if (tex == null) return;
        int u0 = (int) u, v0 = (int) v;
        prepare().drawImage(tex.pixels.image, x, y, x + w, y + h, u0, v0, u0 + regionW, v0 + regionH, null);
    }
}
