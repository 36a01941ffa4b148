/*
 * Sound categories with display labels; each recognised sound group is listed under ALL and under
 * its own category.
 */
package com.ellavo.library;

/** Sound categories, PvP-first like the texture categories. */
public enum SoundCategory {
    /**
     * SoundPaths.categorize never returns ALL or CUSTOMIZED, so the snapshot fills ALL separately
     * and leaves CUSTOMIZED empty.
     */
    ALL("All PvP sounds"),
    CUSTOMIZED("Customized"),
    TOTEM("Totem"),
    HITS("Hits & damage"),
    EXPLOSIONS("Crystals & anchors"),
    ARMOR("Armor & shields"),
    FOOD("Eating & XP"),
    PROJECTILES("Bows & pearls"),
    MACE("Mace & wind"),
    FIRE("Fire"),
    UI("Interface");

    public final String label;

    SoundCategory(String label) {
        this.label = label;
    }
}
