// Stand-in for the game (Minecraft): a screen. It holds its buttons and children; the default key
// handling closes on Escape and hands other keys and typed characters to the focused child.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public class_327 field_22793;
    public class_310 field_22787;
    public int field_22789, field_22790;
    protected final class_2561 title;
    /** The screen's own buttons, rebuilt at each init. */
    public final List<class_4185> buttons = new ArrayList<>();
    private final List<Object> children = new ArrayList<>();
    private Object focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Gives the screen the client, font and GUI size, then builds it. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.font;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // One fixed gradient in every case, while the game draws its background differently in a
        // world and on menus.
        ctx.method_25296(0, 0, field_22789, field_22790, 0xFF1E2A38, 0xFF0E1218);
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx, mouseX, mouseY, delta);
        ctx.method_51439(field_22793, title, (field_22789 - field_22793.method_27525(title)) / 2, 30, 0xFFFFFFFF, true);
        for (class_4185 b : buttons) b.render(ctx, field_22793, mouseX, mouseY);
    }

    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only buttons receive clicks, and children added by method_25429 never do, unlike the
        // game's screen, which passes clicks to its children and focuses the one hit.
        for (class_4185 b : List.copyOf(buttons)) if (b.click(event.comp_4798(), event.comp_4799())) return true;
        return false;
    }

    public boolean method_25403(class_11909 event, double dx, double dy) {
        return false;
    }

    public boolean method_25406(class_11909 event) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() == 256) {
            method_25419();
            return true;
        }
        // No Tab or arrow-key focus movement happens here, unlike the game's screen.
        return focused instanceof class_342 f && f.keyPressed(event);
    }

    public boolean charTyped(char c) {
        return focused instanceof class_342 f && f.charTyped(c);
    }

    /** Back to the game. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public <T> T method_25429(T child) {
        children.add(child);
        return child;
    }

    public void method_25395(Object child) {
        if (focused instanceof class_342 f) f.focused = false;
        focused = child;
        if (child instanceof class_342 f) f.focused = true;
    }

    public Object method_25399() {
        return focused;
    }
}
