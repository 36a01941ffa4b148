// Stand-in for the game (Minecraft): a button, drawn and clicked by the screen that holds it.
package net.minecraft;

public class class_4185 {
    public final class_2561 message;
    private final int x, y, width, height;
    private final PressAction onPress;

    private class_4185(class_2561 message, PressAction onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder method_46430(class_2561 message, PressAction onPress) {
        return new Builder(message, onPress);
    }

    public boolean inside(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    public void render(class_332 ctx, class_327 font, int mx, int my) {
        // Flat rectangles stand in for the game's button sprites, and the border turns white on
        // hover.
        ctx.method_25294(x, y, x + width, y + height, inside(mx, my) ? 0xFFFFFFFF : 0xFF000000);
        ctx.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6F6F6F);
        ctx.method_51439(font, message, x + (width - font.method_27525(message)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    public boolean click(double mx, double my) {
        if (!inside(mx, my)) return false;
        // No click sound is played and no active or visible check is made here; the game does both
        // before it runs the press action.
        onPress.onPress(this);
        return true;
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final PressAction onPress;
        private int x, y, width = 150, height = 20;

        private Builder(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width, height);
        }
    }
}
