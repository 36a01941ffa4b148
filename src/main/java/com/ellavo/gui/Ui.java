/*
 * Draws a frame's widgets directly into the current draw context and records, for each interactive
 * one, a hit rectangle cut to the active clip, so later mouse events test against what was drawn.
 * Each frame runs begin, then the widget and shape calls, then end; end swaps the new hit list in
 * and draws any requested tooltip last. Press, drag, release and scroll events walk that list from
 * the last-registered entry backwards. A press on a draggable entry locks onto that entry until
 * release and turns off hover for every widget meanwhile. Text helpers scale through the pose
 * matrix and have width or height companions, so callers can lay out before drawing.
 */
package com.ellavo.gui;

import com.ellavo.config.TcConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Per-frame immediate-mode UI: all geometry goes straight to the current draw
 * context; a parallel list of {@link Hit}s is (re)built each frame so
 * input can hit-test against exactly what was drawn. Clipping is a GPU scissor stack.
 */
public final class Ui {

    /**
     * Receives a drag position already mapped to 0..1 along the track (see feedDrag), so no boxed
     * Float is needed.
     */
    public interface FloatSink {
        void accept(float v);
    }

    /**
     * Chooses how button draws its background and text color; while disabled only GHOST differs,
     * as it draws no frame.
     */
    public enum Style {
        PRIMARY, // accent gradient
        SECONDARY, // raised neutral
        GHOST, // flat, hover fill
        DANGER
    }

    /**
     * One interactive area for one frame, stored already cut to the clip in force when it was
     * registered. The same area can carry a click, a drag or a scroll. dragX and dragW hold the
     * uncut track origin and length used to map a drag position to 0..1.
     */
    private record Hit(
            int x,
            int y,
            int w,
            int h,
            Runnable click,
            FloatSink drag,
            int dragX,
            int dragW,
            Runnable release,
            Consumer<Double> scroll) {}

    /** Corner insets per row r-from-edge for radius 0..4, for all four corners. */
    private static final int[][] CORNERS = {
        {}, {1}, {2, 1}, {3, 1, 1}, {4, 2, 1, 1}
    };

    /**
     * Measures all text and wraps paragraphs; every width helper and trim helper here goes through
     * it.
     */
    public final class_327 font;
    /**
     * Replaced on each begin call. All drawing goes to it, so no draw method works before the
     * first begin.
     */
    public class_332 ctx;
    /**
     * Cursor position for the frame, set by begin. hover, the tooltip position and the scrollbar
     * highlight read it, not the event coordinates.
     */
    public int mx, my;

    /**
     * The hit list finished by the last end call. Mouse handlers search it, while building fills
     * up for the frame being drawn.
     */
    private List<Hit> hits = new ArrayList<>();
    /**
     * begin gives this a fresh list rather than clearing it, because end has handed the old list
     * over to hits.
     */
    private List<Hit> building = new ArrayList<>();
    /**
     * Each entry holds absolute corners {x1, y1, x2, y2}, already cut to the entry below it. The
     * top entry is the clip in force.
     */
    private final Deque<int[]> clips = new ArrayDeque<>();
    /**
     * Single-line tooltip request. begin clears it and end draws it, unless a multi-line request
     * was also made.
     */
    private String tooltip;

    /**
     * Multi-line request; end prefers it over tooltip. The first line is drawn as a heading.
     */
    private List<String> tooltipLines;
    /**
     * The Hit a press locked onto. It outlives the frame it came from, so its callbacks and track
     * bounds stay those captured at press time. Non-null also makes hover return false everywhere.
     */
    private Hit dragging;

    public Ui(class_327 font) {
        this.font = font;
    }

    /**
     * Call once per frame before any widget. The mouse coordinates given here drive every hover
     * test until the next begin.
     */
    public void begin(class_332 g, int mouseX, int mouseY) {
        this.ctx = g;
        this.mx = mouseX;
        this.my = mouseY;
        // A new list, not clear(): hits still points at the previous list, and press events
        // arriving mid-frame must see it whole.
        this.building = new ArrayList<>();
        this.tooltip = null;
        this.tooltipLines = null;
    }

    public void end() {
        // From here on, input tests against exactly the areas registered during this frame.
        hits = building;
        if (tooltipLines != null || tooltip != null) {
            // Tooltips render above everything.
            ctx.method_71048();
            // When both requests exist, the list wins and the single string is dropped.
            drawTooltip(tooltipLines != null ? tooltipLines : List.of(tooltip));
        }
    }

    // -------------------------------------------------------------------
    // Scissor clipping (scrolling lists).
    // -------------------------------------------------------------------

    public void pushClip(int x, int y, int w, int h) {
        // Converts width and height to right and bottom edges, so all the cutting below is plain
        // min and max.
        int[] r = {x, y, x + w, y + h};
        // Cut to the enclosing clip so a nested clip never reaches outside its parent.
        int[] top = clips.peek();
        if (top != null) {
            r[0] = Math.max(r[0], top[0]);
            r[1] = Math.max(r[1], top[1]);
            r[2] = Math.min(r[2], top[2]);
            r[3] = Math.min(r[3], top[3]);
            // Stops an empty intersection from turning into an inverted rect. Example: parent
            // {0,0,100,100} with a push of (120,10,50,20) gives {120,10,100,30}, which becomes the
            // zero-width {120,10,120,30}.
            r[2] = Math.max(r[0], r[2]);
            r[3] = Math.max(r[1], r[3]);
        }
        clips.push(r);
        // The already-cut corners go to the context, so the scissor matches inClip and register.
        ctx.method_44379(r[0], r[1], r[2], r[3]);
    }

    public void popClip() {
        // Push and pop must pair within a frame; an unmatched pop throws on an empty stack. The
        // context's own pop restores the outer clip, so nesting restores correctly.
        clips.pop();
        ctx.method_44380();
    }

    /**
     * Uses the same half-open bounds as the stored clip: the left and top edges are inside, the
     * right and bottom edges are not. With no clip, every point counts.
     */
    private boolean inClip(int px, int py) {
        int[] c = clips.peek();
        return c == null || (px >= c[0] && px < c[2] && py >= c[1] && py < c[3]);
    }

    /** True if the y-range [y, y+h) is at least partially inside the current clip. */
    public boolean visible(int y, int h) {
        // Tests vertical overlap only and ignores x. Scrolling lists use it to skip rows above or
        // below the viewport.
        int[] c = clips.peek();
        return c == null || (y + h > c[1] && y < c[3]);
    }

    // -------------------------------------------------------------------
    // Hit registry / hover.
    // -------------------------------------------------------------------

    public boolean hover(int x, int y, int w, int h) {
        // Also false while any drag is active, and false when the cursor is outside the current
        // clip. That way rows scrolled out of a clipped list never highlight through it.
        return dragging == null && mx >= x && mx < x + w && my >= y && my < y + h && inClip(mx, my);
    }

    /**
     * Every interactive widget records its area through here. Each area is cut to the current clip
     * first.
     */
    private void register(
            int x,
            int y,
            int w,
            int h,
            Runnable click,
            FloatSink drag,
            int dragX,
            int dragW,
            Runnable release,
            Consumer<Double> scroll) {
        int x2 = x + w;
        int y2 = y + h;
        int[] c = clips.peek();
        if (c != null) {
            // Keeps only the visible part, so clicks on a clipped-away part of a widget do not
            // reach it.
            x = Math.max(x, c[0]);
            y = Math.max(y, c[1]);
            x2 = Math.min(x2, c[2]);
            y2 = Math.min(y2, c[3]);
            // An area that is fully clipped out is never registered and so can never be hit.
            if (x2 <= x || y2 <= y) return;
        }
        building.add(new Hit(x, y, x2 - x, y2 - y, click, drag, dragX, dragW, release, scroll));
    }

    /** Registers a plain click area (used by panels that draw their own content). */
    public void clickArea(int x, int y, int w, int h, Runnable onClick) {
        // A click-only entry. Scroll events pass over it, and a press on it runs onClick at once.
        register(x, y, w, h, onClick, null, 0, 0, null, null);
    }

    public void scrollArea(int x, int y, int w, int h, Consumer<Double> onScroll) {
        // A scroll-only entry. mouseClicked skips it, so a press on a scroll area goes on to
        // whatever lies below.
        register(x, y, w, h, null, null, 0, 0, null, onScroll);
    }

    /** Hit-test a press. Topmost-registered first (popups register last). */
    public boolean mouseClicked(double x, double y, int button) {
        // Only the primary button is handled. Any other button returns false and the caller can
        // pass the event on.
        if (button != 0) return false;
        // Walks backwards, so the area registered last (drawn on top) wins when areas overlap.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            // Entries that only scroll are skipped here, so they never block a press meant for an
            // area beneath them.
            if ((h.click != null || h.drag != null)
                    && x >= h.x
                    && x < h.x + h.w
                    && y >= h.y
                    && y < h.y + h.h) {
                // A drag wins over a click. The press itself feeds the first position, so the
                // value jumps to the point that was pressed.
                if (h.drag != null) {
                    dragging = h;
                    feedDrag(x);
                } else {
                    h.click.run();
                }
                // Only the first matching area acts; the press is consumed.
                return true;
            }
        }
        return false;
    }

    /**
     * Only the horizontal position matters, because feedDrag maps x alone and ignores vertical
     * motion.
     */
    public boolean mouseDragged(double x) {
        if (dragging == null) return false;
        feedDrag(x);
        return true;
    }

    private void feedDrag(double x) {
        // Maps x onto the track and clamps the result to 0..1. Example: dragX 100, dragW 80, x 140
        // gives 0.5, and x 60 gives 0. The max(1, ...) avoids dividing by zero for a zero-width
        // track.
        float t = (float) ((x - dragging.dragX) / Math.max(1, dragging.dragW));
        dragging.drag.accept(Math.max(0f, Math.min(1f, t)));
    }

    public boolean mouseReleased() {
        if (dragging == null) return false;
        // The release callback is read first, and dragging is cleared before it runs. The callback
        // therefore already sees isDragging false and hover working again.
        Runnable r = dragging.release;
        dragging = null;
        if (r != null) r.run();
        // Returns true only when a drag was active, so a plain release can still go to the caller.
        return true;
    }

    public boolean isDragging() {
        return dragging != null;
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        // The topmost scroll entry under the point gets the whole amount, and the event stops
        // there.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (h.scroll != null && x >= h.x && x < h.x + h.w && y >= h.y && y < h.y + h.h) {
                h.scroll.accept(amount);
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------
    // Filled shapes.
    // -------------------------------------------------------------------

    public void rect(int x, int y, int w, int h, int color) {
        // Turns width and height into the right and bottom edges that the context's fill call
        // takes.
        ctx.method_25294(x, y, x + w, y + h, color);
    }

    public void gradient(int x, int y, int w, int h, int top, int bottom) {
        ctx.method_25296(x, y, x + w, y + h, top, bottom);
    }

    /** Inset (from the top/edge) for each row of a 4-corner rounded rect. */
    private static int[] corners(int r, int w, int h) {
        // Limits the radius to the largest table row and to half the shorter side. Example: r 4
        // with w 20 and h 6 gives min(4, 3) = 3, so {3,1,1}. The corner rows from the top and
        // bottom then never cross.
        r = Math.max(0, Math.min(r, Math.min(CORNERS.length - 1, Math.min(w, h) / 2)));
        // The returned row belongs to the shared table and is only read by callers.
        return CORNERS[r];
    }

    public void round(int x, int y, int w, int h, int color) {
        round(x, y, w, h, 2, color);
    }

    public void round(int x, int y, int w, int h, int r, int color) {
        // Empty or negative sizes draw nothing.
        if (w <= 0 || h <= 0) return;
        int[] inset = corners(r, w, h);
        int n = inset.length;
        // Draws each corner row, inset on both sides, at the top and mirrored at the bottom.
        // Example: w 10, h 8, r 2 gives inset {2,1}. Row 0 spans x+2..x+8, row 1 spans x+1..x+9,
        // and rows 7 and 6 repeat them.
        for (int i = 0; i < n; i++) {
            ctx.method_25294(x + inset[i], y + i, x + w - inset[i], y + i + 1, color);
            ctx.method_25294(x + inset[i], y + h - 1 - i, x + w - inset[i], y + h - i, color);
        }
        // The full-width middle band covers the rows the corner rows left out, from y+n to y+h-n.
        ctx.method_25294(x, y + n, x + w, y + h - n, color);
    }

    /** Rounded rect with a vertical gradient across its full height. */
    public void roundGradient(int x, int y, int w, int h, int r, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        int[] inset = corners(r, w, h);
        int n = inset.length;
        for (int i = 0; i < n; i++) {
            // Each corner row is one flat color, sampled at the middle of that row's height.
            // Example: h 10 gives t 0.05 for row 0 and 0.15 for row 1.
            ctx.method_25294(x + inset[i], y + i, x + w - inset[i], y + i + 1, Theme.mix(top, bottom, (i + 0.5f) / h));
            // Bottom rows are sampled the same way from the bottom edge. Row h-1 gets (h-0.5)/h,
            // so with h 10 it is 0.95.
            ctx.method_25294(
                    x + inset[i], y + h - 1 - i, x + w - inset[i], y + h - i, Theme.mix(top, bottom, (h - i - 0.5f) / h));
        }
        // The middle band's gradient runs from n/h to (h-n)/h, carrying on the corner rows' ramp.
        // Example: h 10 and n 2 runs it from 0.2 to 0.8.
        ctx.method_25296(x, y + n, x + w, y + h - n, Theme.mix(top, bottom, (float) n / h), Theme.mix(
                top, bottom, (float) (h - n) / h));
    }

    /** 1-px rounded outline (inset to fit, uniform 1px strokes). */
    public void outline(int x, int y, int w, int h, int color) {
        outline(x, y, w, h, 2, color);
    }

    public void outline(int x, int y, int w, int h, int r, int color) {
        // A 1-px outline needs at least 2 px on each side. Anything smaller draws nothing.
        if (w <= 1 || h <= 1) return;
        int[] inset = corners(r, w, h);
        int n = inset.length;
        // With radius 0 the top and bottom edges span the full width.
        int i0 = n == 0 ? 0 : inset[0];
        ctx.method_25294(x + i0, y, x + w - i0, y + 1, color);
        ctx.method_25294(x + i0, y + h - 1, x + w - i0, y + h, color);
        // Each corner row fills the gap between its own inset and the row above it, at least 1 px
        // wide, so the curve has no holes. Example: inset {4,2,1,1}. Row 1 covers columns 2..3,
        // and rows 2 and 3 cover column 1. All four corners are mirrored.
        for (int i = 1; i < n; i++) {
            int a = inset[i];
            int b = Math.max(inset[i] + 1, inset[i - 1]);
            ctx.method_25294(x + a, y + i, x + b, y + i + 1, color);
            ctx.method_25294(x + w - b, y + i, x + w - a, y + i + 1, color);
            ctx.method_25294(x + a, y + h - 1 - i, x + b, y + h - i, color);
            ctx.method_25294(x + w - b, y + h - 1 - i, x + w - a, y + h - i, color);
        }
        // Side strokes start below the corner rows. With no rounding they start below the 1-px top
        // edge, so no pixel is drawn twice.
        int s = Math.max(1, n);
        ctx.method_25294(x, y + s, x + 1, y + h - s, color);
        ctx.method_25294(x + w - 1, y + s, x + w, y + h - s, color);
    }

    /** Soft layered shadow behind a rounded panel. */
    public void shadow(int x, int y, int w, int h) {
        // Three rounded layers, darkest innermost. They reach 3 px to each side and hang lower
        // below the panel than above it. The outer layer spans y-1 to y+h+5.
        round(x - 3, y - 1, w + 6, h + 6, 4, 0x0C000000);
        round(x - 2, y, w + 4, h + 4, 4, 0x16000000);
        round(x - 1, y + 1, w + 2, h + 2, 3, 0x26000000);
    }

    /** Shadowed card: soft shade, beveled HUD frame, and a face. */
    public void card(int x, int y, int w, int h, int bg) {
        shadow(x, y, w, h);
        // The border color fills the whole shape, and the face inset by 1 px leaves a 1-px rim of
        // it.
        round(x, y, w, h, 3, Theme.BORDER);
        round(x + 1, y + 1, w - 2, h - 2, 2, bg);
        // The gleam stays 3 px from each side so it does not run into the rounded corners.
        rect(x + 3, y + 1, w - 6, 1, Theme.HILITE); // top-rim gleam
    }

    public void hline(int x, int y, int w, int color) {
        ctx.method_25294(x, y, x + w, y + 1, color);
    }

    public void vline(int x, int y, int h, int color) {
        ctx.method_25294(x, y, x + 1, y + h, color);
    }

    /**
     * Horizontal line that fades toward the right (per-block stepped alpha — no
     * per-column fills).
     */
    public void fadeLine(int x, int y, int w, int color) {
        // Uses one fill per step rather than per column. There are about one step per 6 px, at
        // least 1 and at most 8.
        int steps = Math.max(1, Math.min(8, w / 6));
        int seg = w / steps;
        for (int i = 0; i < steps; i++) {
            // Alpha drops linearly from the color's own alpha. Example: w 50 and alpha 255 give 8
            // steps of 6 px at 255, 223, 191 ... 31. The last step takes the 8 px remainder.
            int a = (int) ((color >>> 24 & 0xFF) * (1f - (float) i / steps));
            rect(x + i * seg, y, i == steps - 1 ? w - i * seg : seg, 1, Theme.withAlpha(color, a));
        }
    }

    /** Classic transparency checkerboard behind image/preview areas. */
    public void checker(int x, int y, int w, int h, int cell) {
        // Fills the whole area with one color, then draws only the other color's cells on top.
        // cell must be positive, since both loops advance by it.
        rect(x, y, w, h, Theme.CHECKER_B);
        // Odd rows start one cell in, which gives the alternating pattern. Example: cell 4 makes
        // row yy 4 start at xx 4. Cells at the right and bottom edges are cut down to fit.
        for (int yy = 0; yy < h; yy += cell)
            for (int xx = (yy / cell % 2) * cell; xx < w; xx += cell * 2)
                rect(x + xx, y + yy, Math.min(cell, w - xx), Math.min(cell, h - yy), Theme.CHECKER_A);
    }

    /** 5×5 color dot. */
    public void dot(int x, int y, int color) {
        round(x, y, 5, 5, 1, color);
    }

    /** Dot with a soft glow halo. */
    public void glowDot(int x, int y, int color) {
        // The 9×9 halo starts 2 px before the dot, so it is centered on the 5×5 dot drawn next.
        round(x - 2, y - 2, 9, 9, 3, Theme.withAlpha(color, 40));
        round(x, y, 5, 5, 1, color);
    }

    /** Draws a 7×7 pixel icon at (x,y) in {@code color}. */
    public void icon(Icon icon, int x, int y, int color) {
        icon(icon, x, y, 1, color);
    }

    public void icon(Icon icon, int x, int y, int scale, int color) {
        // Reads the icon as a 7×7 pixel grid. Each pixel becomes a scale×scale square.
        for (int r = 0; r < 7; r++)
            for (int c = 0; c < 7; ) {
                // Empty pixels are skipped. A run of set pixels in a row then becomes one fill
                // instead of one per pixel.
                if (!icon.px[r][c]) {
                    c++;
                    continue;
                }
                int s = c;
                while (c < 7 && icon.px[r][c]) c++;
                // The run covers columns s up to c, where c is the first empty column or 7.
                ctx.method_25294(x + s * scale, y + r * scale, x + c * scale, y + (r + 1) * scale, color);
            }
    }

    // -------------------------------------------------------------------
    // Text.
    // -------------------------------------------------------------------

    private boolean shadow() {
        // Reads the config on every text draw, so a change to the shadow setting shows on the next
        // frame.
        return TcConfig.get().textShadow;
    }

    public int width(String s) {
        return font.method_1727(s);
    }

    /** Ellipsizes to fit {@code maxWidth}. */
    public String trim(String s, int maxWidth) {
        // Null turns into an empty string, so callers can pass optional labels straight in.
        if (s == null) return "";
        if (font.method_1727(s) <= maxWidth) return s;
        String ell = "…";
        // Cuts to the width left after the ellipsis, then appends it. The max(0, ...) keeps a
        // width narrower than the ellipsis from going negative.
        return font.method_27523(s, Math.max(0, maxWidth - font.method_1727(ell))) + ell;
    }

    public void text(String s, int x, int y, int color) {
        ctx.method_51433(font, s, x, y, color, shadow());
    }

    public void textBold(String s, int x, int y, int color) {
        // Draws through the same styled text component that widthBold measures, so the two agree.
        ctx.method_51439(font, class_2561.method_43470(s).method_27692(class_124.field_1067), x, y, color, shadow());
    }

    /** Width of a bold string. */
    public int widthBold(String s) {
        return font.method_27525(class_2561.method_43470(s).method_27692(class_124.field_1067));
    }

    public String trimBold(String s, int maxWidth) {
        if (s == null) return "";
        if (widthBold(s) <= maxWidth) return s;
        // Drops one character at a time until the text plus the ellipsis fits. This costs a
        // measurement per character removed, and can end as just the ellipsis, which may still be
        // wider than maxWidth.
        String out = s;
        while (!out.isEmpty() && widthBold(out + "…") > maxWidth) out = out.substring(0, out.length() - 1);
        return out + "…";
    }

    public void textCentered(String s, int cx, int y, int color) {
        // Integer halving puts odd-width strings half a pixel left of center.
        text(s, cx - width(s) / 2, y, color);
    }

    public void textRight(String s, int right, int y, int color) {
        text(s, right - width(s), y, color);
    }

    /** Display-size bold text (1.5×). */
    public void heading(String s, int x, int y, int color) {
        // Moves the origin to (x, y) before scaling, so the text grows from its top-left corner
        // instead of drifting away from the origin.
        var pose = ctx.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(1.5f, 1.5f);
        ctx.method_51439(
                font,
                class_2561.method_43470(s).method_27692(class_124.field_1067),
                0,
                0,
                color,
                shadow());
        // The matching pop keeps the scale from leaking into later drawing.
        pose.popMatrix();
    }

    public int headingWidth(String s) {
        // Rounds the scaled bold width. Example: 40 becomes 60.
        return Math.round(widthBold(s) * 1.5f);
    }

    /** 0.75×-scale text — dense secondary info (property rows, badges). */
    public void small(String s, int x, int y, int color) {
        var pose = ctx.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(0.75f, 0.75f);
        // Always drawn without shadow, whatever the config says.
        ctx.method_51433(font, s, 0, 0, color, false);
        pose.popMatrix();
    }

    public int smallWidth(String s) {
        // Example: a width of 30 becomes 22.5 and rounds to 23.
        return Math.round(width(s) * 0.75f);
    }

    public String trimSmall(String s, int maxWidth) {
        // Turns the on-screen limit into unscaled font units, since trim measures at full size.
        // Example: 30 px becomes 40.
        return trim(s, (int) (maxWidth / 0.75f));
    }

    /** SPACED-OUT UPPERCASE micro label (0.75× scale, muted). */
    public void label(String s, int x, int y) {
        label(s, x, y, Theme.MUTED);
    }

    public void label(String s, int x, int y, int color) {
        // Uppercases with the default locale; labelWidth does the same, so the two stay in step.
        s = s.toUpperCase();
        var pose = ctx.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(0.75f, 0.75f);
        int cx = 0;
        // Each character is drawn on its own so 1 unit of spacing can go between them. That
        // spacing is applied before scaling and ends up as 0.75 px.
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            ctx.method_51433(font, ch, cx, 0, color, false);
            cx += font.method_1727(ch) + 1; // +1 px tracking
        }
        pose.popMatrix();
    }

    public int labelWidth(String s) {
        s = s.toUpperCase();
        int w = 0;
        // Sums the same advances as label, including the spacing after the last character.
        // Example: two characters 5 wide give 12, which becomes 9.
        for (int i = 0; i < s.length(); i++) w += font.method_1727(String.valueOf(s.charAt(i))) + 1;
        return Math.round(w * 0.75f);
    }

    /** Section divider: spaced label followed by a fading rule. */
    public void section(String s, int x, int y, int w) {
        label(s, x, y);
        // 6 px gap between the label and the rule.
        int lw = labelWidth(s) + 6;
        // The rule is left out when 10 px or less would remain. It sits 3 px down, near the small
        // text's middle.
        if (w - lw > 10) fadeLine(x + lw, y + 3, w - lw, Theme.BORDER);
    }

    /** Wrapped body text; returns the total height drawn. */
    public int paragraph(String s, int x, int y, int maxWidth, int color) {
        int yy = y;
        // Wraps with the font at maxWidth. Lines are placed a fixed 10 px apart, which
        // paragraphHeight also assumes.
        for (class_5481 line : font.method_1728(class_2561.method_43470(s), maxWidth)) {
            ctx.method_51430(font, line, x, yy, color, shadow());
            yy += 10;
        }
        // Returns 10 px per wrapped line; an empty result gives 0.
        return yy - y;
    }

    public int paragraphCentered(String s, int cx, int y, int maxWidth, int color) {
        int yy = y;
        for (class_5481 line : font.method_1728(class_2561.method_43470(s), maxWidth)) {
            // Each wrapped line is centered on its own width, not on the widest line.
            ctx.method_51430(font, line, cx - font.method_30880(line) / 2, yy, color, shadow());
            yy += 10;
        }
        return yy - y;
    }

    public int paragraphHeight(String s, int maxWidth) {
        // Wraps the same way as paragraph, so it predicts paragraph's return value without
        // drawing.
        return font.method_1728(class_2561.method_43470(s), maxWidth).size() * 10;
    }

    /** Wrapped 0.75× body text; returns height. */
    public int smallParagraph(String s, int x, int y, int maxWidth, int color) {
        // Wraps at the unscaled width, since the lines are drawn inside the 0.75 scale.
        List<class_5481> lines = font.method_1728(class_2561.method_43470(s), (int) (maxWidth / 0.75f));
        var pose = ctx.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(0.75f, 0.75f);
        int yy = 0;
        for (class_5481 line : lines) {
            ctx.method_51430(font, line, 0, yy, color, false);
            // A 10-unit step inside the scale is 7.5 px on screen.
            yy += 10;
        }
        pose.popMatrix();
        // Returns the on-screen height. Example: 3 lines give 22.5, which rounds to 23.
        return Math.round(lines.size() * 7.5f);
    }

    public int smallParagraphHeight(String s, int maxWidth) {
        // Same wrap width and rounding as smallParagraph, so the two agree.
        return Math.round(font.method_1728(class_2561.method_43470(s), (int) (maxWidth / 0.75f)).size() * 7.5f);
    }

    // -------------------------------------------------------------------
    // Tooltips.
    // -------------------------------------------------------------------

    public void tooltip(String text) {
        // Only the last request in a frame is kept. end draws it after everything else.
        this.tooltip = text;
    }

    public void tooltip(List<String> lines) {
        // The list is kept as given rather than copied. It must stay unchanged until end draws it.
        this.tooltipLines = lines;
    }

    private void drawTooltip(List<String> lines) {
        int w = 0;
        for (int i = 0; i < lines.size(); i++)
            w = Math.max(w, i == 0 ? widthBold(lines.get(i)) : width(lines.get(i)));
        // 10 px per line plus 8 px padding. A multi-line tooltip adds 3 px because its first line
        // advances 13 instead of 10. Example: 2 lines give 31.
        int h = lines.size() * 10 + 8 + (lines.size() > 1 ? 3 : 0);
        int x = mx + 10;
        int y = my + 8;
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();
        // Flips to the left of the cursor when the box would cross the right edge of the screen.
        // The bottom edge is handled by moving the box up instead.
        if (x + w + 16 > sw) x = mx - w - 20;
        if (y + h > sh) y = sh - h - 2;
        // The box is 14 px wider than the text, which leaves 7 px padding on each side.
        shadow(x, y, w + 14, h);
        round(x, y, w + 14, h, 3, Theme.PANEL_4);
        round(x + 1, y + 1, w + 12, h - 2, 2, Theme.PANEL_2);
        rect(x + 3, y + 1, w + 8, 1, Theme.HILITE);
        // Text starts 5 px below the top, inside the 8 px padding.
        int yy = y + 5;
        boolean first = true;
        for (String l : lines) {
            if (first) {
                ctx.method_51439(
                        font,
                        class_2561.method_43470(l).method_27692(class_124.field_1067),
                        x + 7,
                        yy,
                        Theme.TEXT,
                        false);
                yy += 13;
            } else {
                ctx.method_51433(font, l, x + 7, yy, Theme.TEXT_2, false);
                yy += 10;
            }
            first = false;
        }
    }

    // -------------------------------------------------------------------
    // Widgets.
    // -------------------------------------------------------------------

    /** Returns hover so callers can react (not used to fire clicks — Ui does). */
    public boolean button(int x, int y, int w, int h, String label, Style style, Runnable onClick) {
        return button(x, y, w, h, label, null, style, true, onClick);
    }

    public boolean button(int x, int y, int w, int h, String label, Style style, boolean enabled, Runnable onClick) {
        return button(x, y, w, h, label, null, style, enabled, onClick);
    }

    public boolean button(int x, int y, int w, int h, String label, Icon icon, Style style, Runnable onClick) {
        return button(x, y, w, h, label, icon, style, true, onClick);
    }

    public boolean button(
            int x, int y, int w, int h, String label, Icon icon, Style style, boolean enabled, Runnable onClick) {
        // A disabled button never shows hover styling and never gets a click area.
        boolean hov = enabled && hover(x, y, w, h);
        int fg;
        if (!enabled) {
            // While disabled, GHOST draws no frame at all, only the faint text below.
            if (style != Style.GHOST) {
                round(x, y, w, h, 2, Theme.BORDER_SOFT);
                round(x + 1, y + 1, w - 2, h - 2, 1, Theme.PANEL);
            }
            fg = Theme.FAINT;
        } else
            switch (style) {
                case PRIMARY -> {
                    // A shade copy 1 px lower peeks out under the gradient face as a bottom edge.
                    // It gets stronger on hover.
                    round(x, y + 1, w, h, 2, Theme.withAlpha(Theme.accentBottom(), hov ? 110 : 70)); // SHADE
                    roundGradient(
                            x,
                            y,
                            w,
                            h,
                            2,
                            hov ? Theme.mix(Theme.accentTop(), 0xFFFFFFFF, 0.10f) : Theme.accentTop(),
                            hov ? Theme.accentHover() : Theme.accentBottom());
                    rect(x + 2, y + 1, w - 4, 1, 0x30FFFFFF); // GLOSS
                    fg = Theme.onAccent();
                }
                case SECONDARY -> {
                    round(x, y, w, h, 2, hov ? Theme.FAINT : Theme.BORDER);
                    roundGradient(
                            x + 1, y + 1, w - 2, h - 2, 1, hov ? Theme.PANEL_4 : Theme.PANEL_3, hov ? Theme.PANEL_3 : Theme.PANEL_2);
                    rect(x + 2, y + 1, w - 4, 1, Theme.HILITE); // TOP RIM
                    fg = Theme.TEXT;
                }
                case GHOST -> {
                    if (hov) round(x, y, w, h, 2, Theme.PANEL_3);
                    fg = hov ? Theme.TEXT : Theme.TEXT_2;
                }
                // Covers DANGER, the only constant the cases above leave out.
                default -> { // DANGER
                    if (hov) {
                        roundGradient(
                                x,
                                y,
                                w,
                                h,
                                2,
                                Theme.mix(Theme.BAD, 0xFFFFFFFF, 0.10f),
                                Theme.mix(Theme.BAD, 0xFF000000, 0.15f));
                        fg = 0xFFFFFFFF;
                    } else {
                        round(x, y, w, h, 2, Theme.mix(Theme.BAD, Theme.PANEL, 0.6f));
                        round(x + 1, y + 1, w - 2, h - 2, 1, Theme.tintOf(Theme.BAD));
                        fg = Theme.mix(Theme.BAD, 0xFFFFFFFF, 0.2f);
                    }
                }
            }
        // An icon takes 7 px, plus a 4 px gap only when there is a label. label must not be null
        // when an icon is given, because isEmpty is called on it.
        int iconW = icon == null ? 0 : 7 + (label.isEmpty() ? 0 : 4);
        // Keeps 5 px padding on each side besides the icon.
        String t = trim(label, w - 10 - iconW);
        int cw = iconW + width(t);
        // Centers the icon and text together. Example: w 60, an icon and a 22-px label give cw 33
        // and cx = x + 13.
        int cx = x + (w - cw) / 2;
        // (h - 8) / 2 centers content 8 px tall; with h 16 it is 4.
        int ty = y + (h - 8) / 2;
        if (icon != null) icon(icon, cx, ty, fg);
        text(t, cx + iconW, ty, fg);
        // With no click area, a press passes through to anything registered beneath.
        if (enabled && onClick != null) clickArea(x, y, w, h, onClick);
        // Worked out apart from enabled, so a disabled button still reports hover. During a drag
        // it is false, like every hover.
        return hover(x, y, w, h);
    }

    /** Preferred width for a labeled button given its text. */
    public int buttonWidth(String label, Icon icon) {
        // 18 px padding, plus 11 px for an icon and its gap. This leaves 8 px more than button
        // trims to. Example: a 30-px label with an icon gives 59.
        return width(label) + 18 + (icon == null ? 0 : 11);
    }

    /** Compact icon-only button. */
    public boolean iconButton(int x, int y, int size, Icon icon, Style style, boolean enabled, Runnable onClick) {
        // An empty label makes iconW exactly 7 with no gap, so the icon alone is centered and the
        // empty text draws nothing.
        return button(x, y, size, size, "", icon, style, enabled, onClick);
    }

    /** Filter chip / segmented-control cell; returns its width. */
    public int chip(int x, int y, String label, boolean on, Runnable onClick) {
        // A fixed height of 15 lets radius 4 survive corners' limit for any label width of 8 px or
        // more.
        int w = chipWidth(label);
        int h = 15;
        boolean hov = hover(x, y, w, h);
        if (on) {
            round(x, y, w, h, 4, Theme.accent());
            round(x + 1, y + 1, w - 2, h - 2, 3, Theme.accentDim());
        } else {
            round(x, y, w, h, 4, hov ? Theme.FAINT : Theme.BORDER);
            round(x + 1, y + 1, w - 2, h - 2, 3, hov ? Theme.PANEL_3 : Theme.PANEL_2);
        }
        // Text sits 8 px in, matching the 16 px chipWidth adds.
        text(label, x + 8, y + 4, on ? Theme.accentText() : (hov ? Theme.TEXT : Theme.TEXT_2));
        if (onClick != null) clickArea(x, y, w, h, onClick);
        return w;
    }

    public int chipWidth(String label) {
        return width(label) + 16;
    }

    /** Small status badge (text on tinted background); returns its width. */
    public int badge(int x, int y, String text, int fg, int bg) {
        // 4 px padding on each side of the scaled text; badgeWidth uses the same sum.
        int w = smallWidth(text) + 8;
        round(x, y, w, 11, 2, bg);
        small(text, x + 4, y + 2, fg);
        return w;
    }

    public int badgeWidth(String text) {
        return smallWidth(text) + 8;
    }

    /** Keyboard-key cap; returns its width. */
    public int kbd(int x, int y, String key) {
        // Never narrower than 14 px, so single-character keys still look like keys.
        int w = Math.max(14, width(key) + 8);
        // The depth edge sits 1 px lower and is drawn first, so it shows only beneath the cap.
        round(x, y + 1, w, 13, 2, Theme.INPUT); // depth edge
        round(x, y, w, 13, 2, Theme.PANEL_4);
        round(x + 1, y + 1, w - 2, 11, 1, Theme.PANEL_3);
        text(key, x + (w - width(key)) / 2, y + 3, Theme.TEXT);
        return w;
    }

    public int kbdWidth(String key) {
        return Math.max(14, width(key) + 8);
    }

    /** Settings toggle row (label + optional hint + switch). Returns total row height. */
    public int toggle(int x, int y, int w, String label, String hint, boolean value, Consumer<Boolean> onChange) {
        // A hint line makes the row 8 px taller. The returned height lets callers stack rows.
        int rowH = hint == null ? 16 : 24;
        // The hover and click area reaches 5 px past each side, 3 px above and 1 px below the row.
        boolean hov = hover(x - 5, y - 3, w + 10, rowH + 4);
        if (hov) round(x - 5, y - 3, w + 10, rowH + 4, 3, Theme.withAlpha(Theme.PANEL_3, 150));
        // 36 px is held back for the 22-px switch and a gap.
        text(trim(label, w - 36), x, y + 1, Theme.TEXT);
        if (hint != null) small(trimSmall(hint, w - 36), x, y + 13, Theme.MUTED);
        int sw = 22;
        int sh = 12;
        int sx = x + w - sw;
        // Centers the switch and lifts it 1 px. Example: rowH 16 gives sy = y + 1.
        int sy = y + (rowH - sh) / 2 - 1;
        if (value) {
            roundGradient(sx, sy, sw, sh, 4, Theme.accentTop(), Theme.accentBottom());
        } else {
            round(sx, sy, sw, sh, 4, hov ? Theme.FAINT : Theme.BORDER);
            round(sx + 1, sy + 1, sw - 2, sh - 2, 3, Theme.INPUT);
        }
        // The 8-px knob sits 2 px from whichever end matches the value.
        int knob = value ? sx + sw - 10 : sx + 2;
        round(knob, sy + 2, 8, 8, 3, value ? 0xFFFFFFFF : hov ? Theme.TEXT_2 : Theme.MUTED);
        // Sends the inverse of the value as drawn in this frame; the caller stores it.
        clickArea(x - 5, y - 3, w + 10, rowH + 4, () -> onChange.accept(!value));
        return rowH;
    }

    /**
     * Slider: label left, value pill right, thin track with accent fill from the
     * "neutral" value, knob with a soft glow. Continuous update while dragged
     * ({@code onChange}), completion hook on release ({@code onRelease}).
     */
    public void slider(
            int x,
            int y,
            int w,
            String label,
            float value,
            float min,
            float max,
            String valueText,
            FloatSink onChange,
            Runnable onRelease) {
        // The value pill is only highlighted when the value differs from its default.
        boolean neutral = value == defaultOf(min, max);
        // This line gets neutral from exact float equality, so only a value that is exactly the
        // default looks muted.
        small(label, x, y + 1, Theme.TEXT_2);
        int vw = smallWidth(valueText);
        if (neutral) {
            small(valueText, x + w - vw, y + 1, Theme.MUTED);
        } else {
            // The pill is 3 px wider than the text on the left and 3 px on the right, drawn behind
            // the right-aligned text.
            round(x + w - vw - 4, y - 1, vw + 6, 10, 2, Theme.accentDim());
            small(valueText, x + w - vw - 1, y + 1, Theme.accentText());
        }
        // The track sits 13 px below the label line.
        int ty = y + 13;
        float t = (value - min) / (max - min);
        // Clamped so out-of-range values pin the fill and knob to the ends.
        t = Math.max(0, Math.min(1, t));
        // Matches the locked drag by the hit's stored corner, which register set to x-3 and ty-4.
        boolean active = dragging != null && dragging.x == x - 3 && dragging.y == ty - 4;
        boolean hov = hover(x - 3, ty - 4, w + 6, 11);
        round(x, ty, w, 3, 1, Theme.INPUT);
        // Ranges spanning zero fill from the zero point; others fill from the minimum.
        float zero = min < 0f && max > 0f ? (0 - min) / (max - min) : 0f;
        // Fills between the zero point and the value in either direction. Example: min -1, max 1,
        // value 0.5 and w 100 give zero 0.5 and t 0.75, filling x+50..x+75. A value of -0.5 fills
        // x+25..x+50.
        int a = x + Math.round(Math.min(zero, t) * w);
        int b = x + Math.round(Math.max(zero, t) * w);
        // At least 1 px, so a value sitting on the zero point still shows a mark.
        rect(a, ty, Math.max(1, b - a), 3, Theme.accent());
        // The tick appears only for ranges that span zero, at the zero point.
        if (zero > 0f) rect(x + Math.round(zero * w), ty - 1, 1, 5, Theme.FAINT); // neutral tick
        // Knob: interaction glow + white-rim dot with a shadow.
        int kx = x + Math.round(t * w);
        if (hov || active) round(kx - 5, ty - 4, 11, 11, 3, Theme.withAlpha(Theme.accent(), 70));
        round(kx - 3, ty - 2, 7, 7, 2, 0x50000000); // KNOB SHADOW
        round(kx - 3, ty - 3, 7, 7, 2, active || hov ? 0xFFFFFFFF : Theme.TEXT_2);
        // The area reaches 3 px past the track on each side, but the drag maps against x and w, so
        // those margins clamp to 0 or 1. Example: min 0, max 200 and v 0.25 send 50.
        register(x - 3, ty - 4, w + 6, 11, null, v -> onChange.accept(min + v * (max - min)), x, w, onRelease, null);
    }

    /** Default slider value: 0 for ranges spanning zero, otherwise the maximum. */
    private static float defaultOf(float min, float max) {
        return min < 0f && max > 0f ? 0f : max;
    }

    /** Color swatch with a selection rim and hover outline. */
    public void swatch(int x, int y, int size, int color, boolean selected, Runnable onClick) {
        boolean hov = hover(x, y, size, size);
        if (selected) {
            // Selection is a white ring, then a 1-px panel-colored gap, then the swatch.
            round(x - 3, y - 3, size + 6, size + 6, 3, 0xFFFFFFFF); // white rim
            round(x - 2, y - 2, size + 4, size + 4, 3, Theme.PANEL);
        } else if (hov) {
            outline(x - 2, y - 2, size + 4, size + 4, 3, Theme.MUTED);
        }
        // The high alpha bits are forced on, so the swatch is always opaque whatever alpha the
        // color carries.
        round(x, y, size, size, 2, color | 0xFF000000);
        rect(x + 2, y + 1, size - 4, 1, 0x30FFFFFF); // gloss
        // The click area is 1 px larger than the swatch on each side, which makes small swatches
        // easier to hit.
        if (onClick != null) clickArea(x - 1, y - 1, size + 2, size + 2, onClick);
    }

    /** Centers and aspect-fits a texture. */
    public void image(TextureCache.Tex tex, int x, int y, int w, int h, boolean firstFrameOnly) {
        if (tex == null) {
            // Loading: a soft pulsing block so panels don't flash empty text.
            long t = (System.currentTimeMillis() / 8) % 200;
            int a = (int) (40 + Math.abs(100 - t) * 0.4);
            round(x + w / 4, y + h / 4, w / 2, h / 2, 2, Theme.withAlpha(Theme.PANEL_4, a + 100));
            return;
        }
        int tw = tex.width();
        int th = tex.height();
        int regionH = th;
        // Treats a tall texture whose height is a whole multiple of its width as a vertical strip
        // of square frames, and shows only the top one. Example: 16×64 gives regionH 16.
        if (firstFrameOnly && th > tw && th % tw == 0) regionH = tw;
        // Fits the region inside the box while keeping its aspect ratio. Example: a 32×32 box and
        // a 16×16 region give s 2, drawn at 32×32.
        float s = Math.min((float) w / tw, (float) h / regionH);
        int dw = Math.max(1, Math.round(tw * s));
        int dh = Math.max(1, Math.round(regionH * s));
        int dx = x + (w - dw) / 2;
        int dy = y + (h - dh) / 2;
        // Passes regionH as the sampled height beside the full texture size th, so a strip shows
        // only its top frame.
        ctx.method_25302(class_10799.field_56883, tex.id(), dx, dy, 0.0f, 0.0f, dw, dh, tw, regionH, tw, th);
    }

    /** Vertical scrollbar. */
    public void scrollbar(int x, int y, int h, int contentH, int scroll) {
        // Nothing is drawn when the content fits.
        if (contentH <= h) return;
        // The thumb is in proportion to the visible share, with a 16-px minimum. Example: h 100
        // and contentH 400 give 25.
        int barH = Math.max(16, h * h / contentH);
        int maxScroll = contentH - h;
        // Maps scroll in 0..maxScroll onto the track, which has 2 px inset at each end. Example:
        // scroll 150 of 300 gives by = y + 2 + 71 × 0.5 = y + 37.
        int by = y + 2 + (int) ((h - 4 - barH) * ((float) scroll / maxScroll));
        // The hover zone is wider than the 3-px thumb, but this only changes the color. No hit is
        // registered here.
        boolean hov = mx >= x - 6 && mx < x + 8 && my >= y && my < y + h;
        round(x, by, 3, barH, 1, hov ? Theme.MUTED : Theme.PANEL_4);
    }

    /** The 2×2 corner logo in the current accent. */
    public void logo(int x, int y, int size) {
        // Four tiles with 2 px gaps. Example: size 16 gives 7-px tiles at offsets 0 and 9.
        int c = size / 2 - 1;
        int a = Theme.accent();
        tile(x, y, c, a);
        tile(x + c + 2, y, c, Theme.mix(a, Theme.GOOD, 0.6f));
        tile(x, y + c + 2, c, Theme.mix(a, Theme.WARN, 0.6f));
        tile(x + c + 2, y + c + 2, c, Theme.mix(a, 0xFFFF5C8D, 0.5f));
    }

    private void tile(int x, int y, int s, int color) {
        // Tiles of 6 px or more get radius 2, smaller ones radius 1. Each is shaded from lighter
        // at the top to darker at the bottom.
        roundGradient(x, y, s, s, s >= 6 ? 2 : 1, Theme.mix(color, 0xFFFFFFFF, 0.25f), Theme.mix(color, 0xFF000000, 0.1f));
    }

    /** Centered empty-state block: icon medallion, title, wrapped hint. */
    public int emptyState(Icon icon, String title, String body, int cx, int y, int maxW) {
        int r = 26;
        // A faint 4-px halo around the 26-px medallion.
        round(cx - r / 2 - 4, y - 4, r + 8, r + 8, 4, Theme.withAlpha(Theme.accent(), 18));
        round(cx - r / 2, y, r, r, 4, Theme.accentDim());
        // The 7×7 icon at scale 2 is 14 px. Placing it at cx-7 and y+13-7 centers it in the
        // medallion.
        icon(icon, cx - 7, y + r / 2 - 7, 2, Theme.accentText());
        // The title starts 12 px below the medallion, and the body starts 14 px below the title.
        int yy = y + r + 12;
        textBold(title, cx - widthBold(title) / 2, yy, Theme.TEXT);
        yy += 14;
        yy += paragraphCentered(body, cx, yy, maxW, Theme.MUTED);
        // Returns 52 px plus the body's wrapped height. Example: 2 body lines give 72.
        return yy - y;
    }
}
