/*
 * Holds one set of colour adjustments as plain mutable fields. The neutral state is zero for every
 * value except opacity at 100 and a white tint, and the field initialisers, reset and isDefault
 * all agree on it.
 */
package com.ellavo.profile;

/** HSB/contrast/brightness/opacity adjustments + tint. */
public class Adjust {
    public float hue        = 0f;
    public float saturation = 0f;
    public float brightness = 0f;
    public float contrast   = 0f;
    public float opacity    = 100f;
    /**
     * Packed ARGB. isDefault never reads it, so any tint counts as default while tintStrength is
     * 0.
     */
    public int   tint       = 0xFFFFFFFF; // ARGB
    public float tintStrength = 0f;

    public boolean isDefault() {
        return hue == 0 && saturation == 0 && brightness == 0 && contrast == 0
                && opacity == 100 && tintStrength == 0;
    }

    public Adjust copy() {
        Adjust a = new Adjust();
        a.hue = hue; a.saturation = saturation; a.brightness = brightness;
        a.contrast = contrast; a.opacity = opacity;
        a.tint = tint; a.tintStrength = tintStrength;
        return a;
    }

    public void reset() {
        hue = 0; saturation = 0; brightness = 0; contrast = 0;
        opacity = 100; tint = 0xFFFFFFFF; tintStrength = 0;
    }

    /** Compact string key describing these adjustments ("d" when default). */
    public String key() {
        if (isDefault()) return "d";
        // Each float is rounded, so hue 12.4 gives "12" and 12.6 gives "13", while 11.6 and 12.4
        // both give "12". The tint is written as unsigned hex, so white is "ffffffff".
        return Math.round(hue) + "," + Math.round(saturation) + "," + Math.round(brightness)
                + "," + Math.round(contrast) + "," + Math.round(opacity) + "," + Integer.toHexString(tint)
                + "," + Math.round(tintStrength);
    }
}
