// Stand-in for the game (Minecraft): sound volume categories.
package net.minecraft;

public enum class_3419 {
    /** master volume */
    field_15250
}
