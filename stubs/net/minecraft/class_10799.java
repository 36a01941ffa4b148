// Stand-in for the game (Minecraft): the render pipeline token passed when drawing a texture.
package net.minecraft;

public final class class_10799 {
    public static final class_10799 field_56883 = new class_10799();

    private class_10799() {}
}
