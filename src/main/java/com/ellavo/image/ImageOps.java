/*
 * Turns pack image bytes into BufferedImages and back, shrinks them for display, takes the first
 * frame of animation strips and recolours pixels by an Adjust. adjustPng chains decode, toArgb,
 * apply and a PNG encode, and falls back to the input bytes at each failure, so a caller always
 * gets bytes it can write. apply writes into the image it is given, and toArgb and fit hand back
 * the very same object when there is nothing to do, so a caller holding the input sees the change.
 * All colour maths lives in pixel, which works on one ARGB int at a time.
 */
package com.ellavo.image;

import com.ellavo.profile.Adjust;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Decoding, scaling and recolouring of pack images. */
public final class ImageOps {
    private ImageOps() {}

    /** The decoded image, or null for null or undecodable bytes. */
    public static BufferedImage decode(byte[] bytes) {
        if (bytes == null) return null;
        try {
            // ImageIO.read returns null when no installed reader knows the format, so unknown
            // formats also give null; RuntimeException is caught too, so bytes that break a reader
            // end the same way.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Scaled down to fit w×h with its aspect kept; smaller images come back as they are. */
    public static BufferedImage fit(BufferedImage img, int w, int h) {
        // The tighter of the two ratios wins, so the result fits both bounds: a 64x32 image fitted
        // to 16x16 gives min(0.25, 0.5) = 0.25 and comes out 16x8.
        double s = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
        // A scale of 1 or more means the image already fits, and the same object comes back, so
        // nothing is ever scaled up.
        if (s >= 1) return img;
        // Rounding can reach 0 for a thin image (1000x1 fitted to 10x10 gives a height of 0.01),
        // so each side is held to at least 1, since a BufferedImage cannot have a zero side.
        int nw = Math.max(1, (int) Math.round(img.getWidth() * s));
        int nh = Math.max(1, (int) Math.round(img.getHeight() * s));
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Bilinear filtering blends neighbouring source pixels while shrinking instead of picking
        // single ones.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, nw, nh, null);
        g.dispose();
        return out;
    }

    /** The image as TYPE_INT_ARGB; an image already of that type is returned itself. */
    public static BufferedImage toArgb(BufferedImage img) {
        if (img.getType() == BufferedImage.TYPE_INT_ARGB) return img;
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Drawing at native size onto a fresh ARGB canvas converts any source type and keeps its
        // alpha.
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return out;
    }

    /** The top square of an animation strip (height a whole multiple of the width), else the image. */
    public static BufferedImage firstFrame(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        // A 16x48 strip gives its top 16x16 square; a 16x40 image is not a whole multiple and a
        // 16x16 one is not taller than wide, so both come back whole. getSubimage shares the
        // strip's pixels, so writing to the frame writes to the strip.
        return h > w && h % w == 0 ? img.getSubimage(0, 0, w, w) : img;
    }

    /** Recolours an ARGB image in place; a null or default adjustment leaves it untouched. */
    public static void apply(BufferedImage img, Adjust a) {
        // Returning early skips a full pass over every pixel when nothing would change.
        if (a == null || a.isDefault()) return;
        // Each pixel's result depends only on its own value, so the visiting order does not
        // matter.
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, pixel(img.getRGB(x, y), a));
    }

    /** The PNG recoloured as a whole, every animation frame included; default: the bytes as they are. */
    public static byte[] adjustPng(byte[] png, Adjust a) {
        // A default adjustment returns the very same array, so unchanged textures pass through
        // byte for byte and are never re-encoded.
        if (a == null || a.isDefault()) return png;
        BufferedImage img = decode(png);
        if (img == null) return png;
        // Converting first gives apply a pixel store that holds alpha, which the opacity step
        // writes into.
        img = toArgb(img);
        apply(img, a);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            // An encode failure returns the untouched input, as undecodable input does.
            return png;
        }
    }

    /**
     * Hue rotates by degrees; saturation, brightness and contrast are -100..100 % around 0; the tint
     * blends toward the tint colour shaded by the pixel's own lightness; opacity scales alpha.
     */
    static int pixel(int argb, Adjust a) {
        // The unsigned shift keeps alpha in 0..255; a signed shift would give -1 for a fully
        // opaque pixel.
        int alpha = argb >>> 24;
        // Fully clear pixels come back as they were, so their hidden colour is never changed and
        // opacity cannot make them visible.
        if (alpha == 0) return argb;
        int rgb = argb;
        if (a.hue != 0 || a.saturation != 0) {
            float[] hsb = Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
            // Adding hue/360 rotates the colour: 120 on pure red (hue 0) gives 1/3, which is
            // green. Subtracting floor wraps any sum into 0..1, negative ones too, so -0.25
            // becomes 0.75.
            float hue = hsb[0] + a.hue / 360f;
            // Saturation is scaled, not shifted, and clamped: +100 doubles it up to 1, -100 makes
            // the pixel grey. Brightness from HSB is kept; the brightness setting is applied
            // below.
            rgb = Color.HSBtoRGB(hue - (float) Math.floor(hue), clamp01(hsb[1] * (1 + a.saturation / 100f)), hsb[2]);
        }
        float[] c = {rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF};
        // Percentages become fractions: b runs -1..1, k is the contrast factor from 0 at -100 to 2
        // at +100, and t is the tint weight.
        float b = a.brightness / 100f, k = 1 + a.contrast / 100f, t = a.tintStrength / 100f;
        // Rec. 601 luma weights give the lightness 0..1 after hue and saturation; it shades the
        // tint, so a black pixel is pulled toward black and a white one toward the full tint
        // colour.
        float lum = (0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2]) / 255f;
        int[] tint = {a.tint >> 16 & 0xFF, a.tint >> 8 & 0xFF, a.tint & 0xFF};
        int out = 0;
        for (int i = 0; i < 3; i++) {
            // Positive brightness moves each channel toward 255 by that fraction, negative scales
            // it toward 0: a channel of 100 at +50 becomes 177.5, at -50 it becomes 50.
            float v = b >= 0 ? c[i] + (255 - c[i]) * b : c[i] * (1 + b);
            // Contrast stretches around 128: with k = 1.5, 200 becomes 236 and 60 becomes 26.
            v = (v - 128) * k + 128;
            // The target is the tint channel times lum, blended in by t; at t = 1 the channel is
            // the shaded tint alone.
            v += (tint[i] * lum - v) * t;
            // Clamping to 0..255 before rounding keeps every channel one byte, so shifting packs
            // red, green and blue without spilling into alpha.
            out = out << 8 | Math.round(Math.max(0, Math.min(255, v)));
        }
        // Opacity only lowers alpha: the factor is clamped to 0..1, so 50 turns 255 into 128 and
        // anything over 100 leaves alpha as it is.
        int newAlpha = Math.round(alpha * clamp01(a.opacity / 100f));
        return newAlpha << 24 | out;
    }

    private static float clamp01(float v) {
        return Math.max(0, Math.min(1, v));
    }
}
