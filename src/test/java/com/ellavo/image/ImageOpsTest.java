/*
 * Tests the pixel colour adjustments in ImageOps and the helpers that work on PNG bytes. apply
 * changes a BufferedImage in place. adjustPng decodes the bytes, adjusts every frame of a vertical
 * strip and encodes the result, and returns the input array itself when nothing would change or
 * the bytes cannot be decoded. firstFrame and fit are checked on the decoded strip.
 */
package com.ellavo.image;

import com.ellavo.GameHarness;
import com.ellavo.profile.Adjust;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ImageOpsTest {
    /**
     * Builds a one-pixel-wide column with one row per ARGB value, so each value can be read back
     * at (0, i).
     */
    private static BufferedImage image(int... argb) {
        BufferedImage img = new BufferedImage(1, argb.length, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < argb.length; i++) img.setRGB(0, i, argb[i]);
        return img;
    }

    @Test
    void hueOpacityAndTintRecolourButTransparentPixelsStayTransparent() {
        Adjust hue = new Adjust();
        // A 120 degree hue turn maps pure red to pure green; the fully transparent pixel keeps all
        // of its bits, colour included.
        hue.hue = 120;
        BufferedImage img = image(0xFFFF0000, 0x00FF0000);
        ImageOps.apply(img, hue);
        assertEquals(0xFF00FF00, img.getRGB(0, 0));
        assertEquals(0x00FF0000, img.getRGB(0, 1));

        Adjust clear = new Adjust();
        clear.opacity = 0;
        img = image(0xFF123456);
        ImageOps.apply(img, clear);
        assertEquals(0, img.getRGB(0, 0) >>> 24);

        Adjust tint = new Adjust();
        // At full strength white becomes the tint and black stays black; 0x80 grey gives 0x80 red,
        // so the tint is scaled by the pixel's lightness.
        tint.tint = 0xFFFF0000;
        tint.tintStrength = 100;
        img = image(0xFFFFFFFF, 0xFF000000, 0xFF808080);
        ImageOps.apply(img, tint);
        assertEquals(0xFFFF0000, img.getRGB(0, 0));
        assertEquals(0xFF000000, img.getRGB(0, 1), "shading is kept");
        assertEquals(0xFF800000, img.getRGB(0, 2));

        Adjust brighter = new Adjust();
        // Brightness 100 with contrast 50 pushes black all the way to white.
        brighter.brightness = 100;
        brighter.contrast = 50;
        img = image(0xFF000000);
        ImageOps.apply(img, brighter);
        assertEquals(0xFFFFFFFF, img.getRGB(0, 0));
    }

    @Test
    void adjustPngRecoloursEveryFrameAndLeavesDefaultsAsTheyAre() {
        // A 4x8 image is a strip of two 4x4 frames.
        byte[] strip = GameHarness.png(4, 8, 0xFFFF0000);
        // Both a default Adjust and a null one return the same array instance, not a re-encoded
        // copy.
        assertSame(strip, ImageOps.adjustPng(strip, new Adjust()));
        assertSame(strip, ImageOps.adjustPng(strip, null));
        byte[] junk = {1, 2, 3};
        Adjust hue = new Adjust();
        hue.hue = -120;
        // Bytes that do not decode come back unchanged, and decode yields null for them and for
        // null input.
        assertSame(junk, ImageOps.adjustPng(junk, hue));
        assertNull(ImageOps.decode(junk));
        assertNull(ImageOps.decode(null));

        BufferedImage out = ImageOps.decode(ImageOps.adjustPng(strip, hue));
        assertEquals(8, out.getHeight());
        // Turning the hue by -120 degrees maps red to blue, and pixel (3, 7) lies in the second
        // frame, so every frame is recoloured.
        assertEquals(0xFF0000FF, out.getRGB(3, 7), "the last frame too");
        // firstFrame keeps a width-high square from the top, here 4 rows; a 2x3 image is not a
        // strip, so all 3 rows stay.
        BufferedImage first = ImageOps.firstFrame(out);
        assertEquals(4, first.getHeight());
        assertEquals(3, ImageOps.firstFrame(ImageOps.decode(GameHarness.png(2, 3, 0))).getHeight(), "not a strip");
        // Fitting 4x8 into 2x2 keeps the 1:2 shape, giving 1x2.
        BufferedImage fit = ImageOps.fit(out, 2, 2);
        assertEquals(1, fit.getWidth());
        assertEquals(2, fit.getHeight());
    }
}
