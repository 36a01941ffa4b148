package com.ellavo.gui;

import com.ellavo.config.TcConfig;

/**
 * The look: one dark neutral UI everywhere, with a single recolourable accent carrying every
 * highlight. Users theme the whole editor by picking an accent.
 * Colors are 0xAARRGGBB ints; accent-derived colors are computed live from the configured accent.
 */
public final class Theme {
    private Theme() {}

    // ---- fixed neutrals --------------------------------------------------------------------
    public static final int INPUT = 0xFF090A0E;        // typed-into fields (deepest layer)
    public static final int WINDOW = 0xFF0C0D12;       // window body
    public static final int PANEL = 0xFF12141B;        // cards, rows
    public static final int PANEL_2 = 0xFF191C25;      // raised rows
    public static final int PANEL_3 = 0xFF22262F;      // hovered rows
    public static final int PANEL_4 = 0xFF2B303B;      // pressed / active
    public static final int BORDER = 0xFF262A35;
    public static final int BORDER_SOFT = 0xFF1C1F28;
    public static final int HILITE = 0x14FFFFFF;       // top sheen on raised elements

    public static final int TEXT = 0xFFF3F5F9;
    public static final int TEXT_2 = 0xFFBCC2CF;
    public static final int MUTED = 0xFF868DA0;
    public static final int FAINT = 0xFF525869;

    // semantic states
    public static final int GOOD = 0xFF34D399;
    public static final int WARN = 0xFFFBBF24;
    public static final int BAD = 0xFFF87171;

    public static final int CHECKER_A = 0xFF1F222B;
    public static final int CHECKER_B = 0xFF171920;

    // ---- accents (user-selectable) ---------------------------------------------------------
    public static final int[] ACCENTS = {
            0xFF7C5CFF, // violet
            0xFF4C8DFF, // blue
            0xFF22C7E6, // cyan
            0xFF34D399, // mint
            0xFFA3E635, // lime
            0xFFFBBF24, // amber
            0xFFFF7A45, // orange
            0xFFFF5C8D, // rose
            0xFFE879F9, // orchid
            0xFFE5E7EB, // mono (neutral)
    };
    public static final String[] ACCENT_NAMES = {
            "Violet", "Blue", "Cyan", "Mint", "Lime", "Amber", "Orange", "Rose", "Orchid", "Mono"
    };
    /** Palette swatches for tinting. */
    public static final int[] TINTS = new int[]{
            0xFFFF4D4D, 0xFFFF9F43, 0xFFFFE066, 0xFF5CE07A, 0xFF35D0C0,
            0xFF4C8DFF, 0xFF8B6CFF, 0xFFFF6BD0, 0xFFFFFFFF, 0xFF8A8F9C
    };

    // ---- accent-derived (live) -------------------------------------------------------------
    public static int accent() {
        // The alpha is forced to opaque, so a configured accent with zero alpha still draws.
        return TcConfig.get().accent | 0xFF000000;
    }

    public static int accentHover() {
        return mix(accent(), 0xFFFFFFFF, 0.15f);
    }

    public static int accentTop() {
        return mix(accent(), 0xFFFFFFFF, 0.22f);
    }

    public static int accentBottom() {
        return mix(accent(), 0xFF000000, 0.18f);
    }

    public static int accentDim() {
        // A 0.78 weight toward WINDOW leaves only 22% of the accent, for subtle fills.
        return mix(accent(), WINDOW, 0.78f);
    }

    public static int accentText() {
        return mix(accent(), 0xFFFFFFFF, 0.3f);
    }

    /** Best-contrast color to draw on top of the accent (dark on light accents, white on dark). */
    public static int onAccent() {
        int a = accent();
        int r = (a >> 16) & 0xFF, g = (a >> 8) & 0xFF, b = a & 0xFF;
        // Rec. 601 luma weights; above 170 of 255, a dark foreground contrasts better than white.
        double lum = 0.299 * r + 0.587 * g + 0.114 * b;
        return lum > 170 ? 0xFF111217 : 0xFFFFFFFF;
    }

    /** The colour washed out over {@link #PANEL}, for tinted chips whose label must stay readable. */
    public static int tintOf(int color) {
        // Only 18% of the colour survives over PANEL, so labels on top keep their contrast.
        return mix(color, PANEL, 0.82f);
    }

    /** Blend c1 toward c2 by t (0..1). */
    public static int mix(int c1, int c2, float t) {
        // >>> and masking keep alpha unsigned; the results truncate toward zero. Example:
        // 0xFF000000 mixed with white at 0.5 gives channels of 127.
        int a = (int) (((c1 >>> 24) & 0xFF) * (1 - t) + ((c2 >>> 24) & 0xFF) * t);
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Same color with a different alpha. */
    public static int withAlpha(int c, int a) {
        // Alpha is clamped to 0..255, so out-of-range config values cannot overflow into the
        // colour bits.
        return (Math.max(0, Math.min(255, a)) << 24) | (c & 0xFFFFFF);
    }
}
