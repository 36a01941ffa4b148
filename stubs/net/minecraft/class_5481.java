// Stand-in for the game (Minecraft): one line of wrapped text.
package net.minecraft;

/**
 * Plain text plus one bold flag, whereas the game's type is an interface that visits styled
 * characters.
 */
public record class_5481(String text, boolean bold) {}
