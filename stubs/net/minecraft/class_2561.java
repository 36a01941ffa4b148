// Stand-in for the game (Minecraft): a literal text with its formatting.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_2561 {
    private final String text;
    public final Set<class_124> formats = EnumSet.noneOf(class_124.class);

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    /**
     * Formats only collect in a set here; the game merges them into a style.
     */
    public class_2561 method_27692(class_124 format) {
        formats.add(format);
        return this;
    }

    public String getString() {
        return text;
    }

    public boolean bold() {
        return formats.contains(class_124.field_1067);
    }
}
