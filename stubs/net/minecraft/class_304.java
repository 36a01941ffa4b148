// Stand-in for the game (Minecraft): a key binding that queues the presses of its key.
package net.minecraft;

public class class_304 {
    public final String id;
    public final int code;
    public final class_11900 category;
    private int pressed;

    public class_304(String id, class_3675.class_307 type, int code, class_11900 category) {
        this.id = id;
        this.code = code;
        this.category = category;
    }

    /** True once per queued press. */
    public boolean method_1436() {
        if (pressed == 0) return false;
        pressed--;
        return true;
    }

    /** The bound key's name. */
    public class_2561 method_16007() {
        // This stub names the key by casting its code to a char, so only letters and digits read
        // right, for example 290 does not give F1; the game gives the localized key name.
        return class_2561.method_43470(code < 0 ? "Not bound" : String.valueOf((char) code));
    }

    public void press() {
        pressed++;
    }

    /** A key binding category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
