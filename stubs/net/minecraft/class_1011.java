// Stand-in for the game (Minecraft): an image in memory, ARGB pixels.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1011 implements AutoCloseable {
    final BufferedImage image;

    public class_1011(int width, int height, boolean zeroed) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void method_61941(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    public int method_4307() {
        return image.getWidth();
    }

    public int method_4323() {
        return image.getHeight();
    }

    /**
     * close does nothing here, whereas the game's image frees its native pixel memory on close.
     */
    @Override
    public void close() {}
}
