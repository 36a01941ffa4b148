/*
 * Texture categories with display labels; each library snapshot keeps one key list per category,
 * sorted by how many packs carry each key.
 */
package com.ellavo.library;

public enum Category {
    ALL("All PvP textures"),
    CUSTOMIZED("Customized"),
    SWORDS("Swords"),
    COMBAT("Combat & PvP"),
    CRYSTAL("Crystal PvP"),
    TOOLS("Axes & pickaxes"),
    ARMOR("Armor"),
    GUI("Interface"),
    PARTICLES("Particles"),
    FIRE("Fire & glint"),
    /**
     * Textures placed in this category are left out of the index, so its list stays empty.
     */
    HIDDEN("Other");

    public final String label;

    Category(String label) {
        this.label = label;
    }
}
