// Stand-in for the game (Minecraft): a one-line text field. Typing inserts at the caret; Backspace,
// Delete, the arrows, Home and End edit.
package net.minecraft;

public class class_342 {
    private final class_327 font;
    private int x, y, width, height;
    private String text = "";
    private int cursor, scrollFrom, maxLength = 32;
    private int color = 0xFFE0E0E0;
    private boolean bordered = true;
    private class_2561 placeholder;
    public boolean field_22764 = true;
    boolean focused;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_1858(boolean bordered) { this.bordered = bordered; }
    public void method_1868(int color) { this.color = color; }
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
    public void method_25358(int width) { this.width = width; }
    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public String method_1882() { return text; }

    public void method_1880(int max) {
        maxLength = max;
        method_1852(text);
    }

    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = text.length();
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        if (bordered) {
            ctx.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            ctx.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        if (text.isEmpty() && !focused && placeholder != null) {
            ctx.method_51439(font, placeholder, x, y, 0xFF808080, false);
            return;
        }
        scrollFrom = Math.min(scrollFrom, cursor);
        while (font.method_1727(text.substring(scrollFrom, cursor)) > width) scrollFrom++;
        String shown = font.method_27523(text.substring(scrollFrom), width);
        // The text is drawn at the box's own corner; the game insets it by 4 units when bordered
        // and centres it vertically.
        ctx.method_51433(font, shown, x, y, color, false);
        if (focused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cx = x + font.method_1727(text.substring(scrollFrom, cursor));
            ctx.method_25294(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }

    /** Places the caret at the clicked character. */
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mx = event.comp_4798();
        // Only the x range is checked here, with no y bounds and no check for visibility, whereas
        // the game requires the click to lie over the visible field.
        if (mx < x || mx > x + width) return false;
        cursor = scrollFrom;
        while (cursor < text.length()
                && x + font.method_1727(text.substring(scrollFrom, cursor + 1)) <= mx + 2) cursor++;
        return true;
    }

    public boolean keyPressed(class_11908 event) {
        // Only these six keys edit here; there is no selection with Shift, no word jumps with
        // Ctrl, and no select-all, copy, cut or paste as in the game.
        switch (event.comp_4795()) {
            case 259 -> { if (cursor > 0) { text = text.substring(0, cursor - 1) + text.substring(cursor); cursor--; } }
            case 261 -> { if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    public boolean charTyped(char c) {
        // No change listener or text filter runs here, and the game also rejects the section sign,
        // which this check lets through.
        if (c < 32 || c == 127 || text.length() >= maxLength) return false;
        text = text.substring(0, cursor) + c + text.substring(cursor);
        cursor++;
        return true;
    }
}
