// Stand-in for the game (Minecraft): text formatting codes.
package net.minecraft;

public enum class_124 {
    /** grey */
    field_1063,
    /** bold */
    field_1067
}
