// Stand-in for the game (Minecraft): input types.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public static final class class_307 {
        /** the keyboard */
        public static final class_307 field_1668 = new class_307();

        private class_307() {}
    }
}
