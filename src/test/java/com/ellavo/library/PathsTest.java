/*
 * Checks the path rules PackSource relies on. TexturePaths.normalize folds case and backslashes
 * and maps legacy folder and file names to current ones. categorize places textures into the PvP
 * category enum, and SoundPaths turns sound file names into groups, categories and display names.
 */
package com.ellavo.library;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The texture and sound path rules. */
class PathsTest {
    @Test
    void normalizeConvertsOldPathsAndKeepsTheMcmetaSuffix() {
        // Case and backslashes are folded, items becomes item, gold_sword becomes golden_sword and
        // .PNG becomes .png.
        assertEquals("textures/item/golden_sword.png", TexturePaths.normalize("Textures\\Items\\Gold_Sword.PNG"));
        // The rename of bow_standby to bow keeps the .mcmeta suffix after .png.
        assertEquals("textures/item/bow.png.mcmeta", TexturePaths.normalize("textures/items/bow_standby.png.mcmeta"));
        assertEquals("textures/item/diamond.png", TexturePaths.normalize("textures/items/diamond.png"));
        assertEquals("textures/block/cobweb.png", TexturePaths.normalize("textures/blocks/web.png"));
        assertEquals("textures/block/light_gray_wool.png", TexturePaths.normalize("textures/blocks/wool_colored_silver.png"));
        assertEquals("textures/block/dark_oak_log_top.png", TexturePaths.normalize("textures/blocks/log_big_oak_top.png"));
        assertEquals("textures/block/glass_pane_top.png", TexturePaths.normalize("textures/blocks/glass_pane_top.png"));
        // The legacy layer_2 overlay moves to humanoid_leggings/gold_overlay; an armor name with
        // no mapping stays on its old path, and current paths pass through unchanged.
        assertEquals("textures/entity/equipment/humanoid_leggings/gold_overlay.png",
                TexturePaths.normalize("textures/models/armor/gold_layer_2_overlay.png"));
        assertEquals("textures/models/armor/odd.png", TexturePaths.normalize("textures/models/armor/odd.png"));
        assertEquals("textures/gui/sprites/hud/heart/full.png", TexturePaths.normalize("textures/gui/sprites/hud/heart/full.png"));
    }

    @Test
    void categorizeSortsTexturesIntoPvpGroups() {
        // The category depends on folder as well as name: block/obsidian is CRYSTAL but
        // entity/obsidian is HIDDEN; soul_fire_1 is FIRE while fire_2 is HIDDEN; iron_shovel is
        // HIDDEN although netherite_pickaxe is TOOLS.
        assertEquals(Category.SWORDS, TexturePaths.categorize("textures/item/diamond_sword.png"));
        assertEquals(Category.COMBAT, TexturePaths.categorize("textures/item/wooden_spear.png"));
        assertEquals(Category.COMBAT, TexturePaths.categorize("textures/block/cobweb.png"));
        assertEquals(Category.ARMOR, TexturePaths.categorize("textures/item/leather_helmet_overlay.png"));
        assertEquals(Category.ARMOR, TexturePaths.categorize("textures/entity/equipment/humanoid/diamond.png"));
        assertEquals(Category.TOOLS, TexturePaths.categorize("textures/item/netherite_pickaxe.png"));
        assertEquals(Category.HIDDEN, TexturePaths.categorize("textures/item/iron_shovel.png"));
        assertEquals(Category.CRYSTAL, TexturePaths.categorize("textures/block/obsidian.png"));
        assertEquals(Category.HIDDEN, TexturePaths.categorize("textures/entity/obsidian.png"));
        assertEquals(Category.FIRE, TexturePaths.categorize("textures/block/soul_fire_1.png"));
        assertEquals(Category.HIDDEN, TexturePaths.categorize("textures/block/fire_2.png"));
        assertEquals(Category.FIRE, TexturePaths.categorize("textures/misc/enchanted_glint_item.png"));
        assertEquals(Category.GUI, TexturePaths.categorize("textures/mob_effect/speed.png"));
        assertEquals(Category.PARTICLES, TexturePaths.categorize("textures/particle/damage.png"));
        assertTrue(TexturePaths.isLegacyGui("textures/gui/icons.png"));
    }

    @Test
    void soundGroupsJoinNumberedVariantsAndOnlyPvpGroupsHaveACategory() {
        // The group is lower-cased with trailing variant digits removed, with or without an
        // underscore (Hit3, bow_2); use_totem has no digits to strip.
        assertEquals("damage/hit", SoundPaths.group("Damage/Hit3.ogg"));
        assertEquals("random/bow", SoundPaths.group("random/bow_2.ogg"));
        assertEquals("item/totem/use_totem", SoundPaths.group("item/totem/use_totem.ogg"));
        // An all-digit name keeps its digits instead of becoming empty.
        assertEquals("123", SoundPaths.group("123.ogg"));
        // Only .ogg files get a group, and names with spaces or brackets get null.
        assertNull(SoundPaths.group("damage/hit.wav"));
        assertNull(SoundPaths.group("damage/hit (copy).ogg"));

        // Only PvP-related groups get a category: fire_hurt is FIRE while drown counts as HITS,
        // and ambient cave gives null.
        assertEquals(SoundCategory.FIRE, SoundPaths.categorize("entity/player/hurt/fire_hurt"));
        assertEquals(SoundCategory.HITS, SoundPaths.categorize("entity/player/hurt/drown"));
        assertEquals(SoundCategory.EXPLOSIONS, SoundPaths.categorize("block/respawn_anchor/charge"));
        assertEquals(SoundCategory.PROJECTILES, SoundPaths.categorize("mob/endermen/portal"));
        assertEquals(SoundCategory.MACE, SoundPaths.categorize("item/mace/smash_ground"));
        assertNull(SoundPaths.categorize("ambient/cave/cave"));
        // pretty has a fixed label for the totem group; other groups turn their last segment into
        // words with the first letter capitalised.
        assertEquals("Totem pop", SoundPaths.pretty("item/totem/use_totem"));
        assertEquals("Smash ground", SoundPaths.pretty("item/mace/smash_ground"));
    }
}
