// Stand-in for the game (Minecraft): a UI sound instance.
package net.minecraft;

public record class_1109(class_3414 event, float pitch) {
    public static class_1109 method_4758(class_3414 event, float pitch) {
        return new class_1109(event, pitch);
    }
}
