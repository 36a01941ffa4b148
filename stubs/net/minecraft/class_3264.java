// Stand-in for the game (Minecraft): resource types.
package net.minecraft;

public enum class_3264 {
    /** client resources */
    field_14188
}
