/*
 * Rewrites legacy resource-pack texture paths into their modern locations and sorts textures into
 * display categories. normalize is the entry point for paths. It converts backslashes, lowercases
 * the path and strips a .png.mcmeta suffix. It then sends item, block and armor-model paths
 * through the rename tables and the prefix rules in renameBlock, wood, fixColor and armor.
 * categorize, isLegacyGui, name and folder test exact lowercase prefixes with forward slashes, so
 * they expect keys already passed through normalize. The rename maps and the COMBAT set are filled
 * at class load and only read afterwards.
 */
package com.ellavo.library;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps legacy texture paths to their modern locations and assigns each texture a category.
 * Modern textures (which already look like "textures/item/...") pass through unchanged.
 */
public final class TexturePaths {

    /**
     * Legacy item file stem to modern item id; several entries map a name to itself, which gives
     * the same result as the getOrDefault fallback in normalize.
     */
    private static final Map<String, String> ITEM_RENAMES = new HashMap<>();
    /**
     * Explicit legacy block renames, consulted by renameBlock before any of its prefix rules.
     */
    private static final Map<String, String> BLOCK_RENAMES = new HashMap<>();

    private TexturePaths() {}

    static {
        // Tools, weapons & armor (old → modern id)
        String[][] items = {
            {"wood_sword", "wooden_sword"}, {"gold_sword", "golden_sword"},
            {"wood_axe", "wooden_axe"}, {"gold_axe", "golden_axe"},
            {"wood_pickaxe", "wooden_pickaxe"}, {"gold_pickaxe", "golden_pickaxe"},
            {"wood_shovel", "wooden_shovel"}, {"gold_shovel", "golden_shovel"},
            {"wood_hoe", "wooden_hoe"}, {"gold_hoe", "golden_hoe"},
            {"gold_helmet", "golden_helmet"}, {"gold_chestplate", "golden_chestplate"},
            {"gold_leggings", "golden_leggings"}, {"gold_boots", "golden_boots"},
            {"leather_helmet_overlay", "leather_helmet_overlay"},
            // Misc items
            {"apple_golden", "golden_apple"}, {"carrot_golden", "golden_carrot"},
            {"fishing_rod_uncast", "fishing_rod"}, {"bow_standby", "bow"},
            {"potion_bottle_drinkable", "potion"}, {"potion_bottle_splash", "splash_potion"},
            {"potion_bottle_empty", "glass_bottle"},
            {"bucket_empty", "bucket"}, {"bucket_water", "water_bucket"},
            {"bucket_lava", "lava_bucket"}, {"bucket_milk", "milk_bucket"},
            {"fireball", "fire_charge"},
            {"beef_cooked", "cooked_beef"}, {"beef_raw", "beef"},
            {"porkchop_cooked", "cooked_porkchop"}, {"porkchop_raw", "porkchop"},
            {"chicken_cooked", "cooked_chicken"}, {"chicken_raw", "chicken"},
            {"fish_cod_raw", "cod"}, {"fish_cod_cooked", "cooked_cod"},
            {"book_normal", "book"}, {"book_enchanted", "enchanted_book"},
            {"book_writable", "writable_book"},
            {"slimeball", "slime_ball"}, {"ender_eye", "ender_eye"},
            {"expbottle", "experience_bottle"}, {"melon_speckled", "glistering_melon_slice"},
            {"spider_eye_fermented", "fermented_spider_eye"},
            {"dye_powder_red", "red_dye"}, {"seeds_wheat", "wheat_seeds"},
            {"reeds", "sugar_cane"}, {"bed", "red_bed"},
            {"brick", "brick"}, {"netherbrick", "nether_brick"}, {"melon", "melon_slice"},
            {"wood_door", "oak_door"}, {"iron_door", "iron_door"},
            {"minecart_normal", "minecart"}, {"sign", "oak_sign"}, {"boat", "oak_boat"},
            {"quartz", "quartz"}, {"blaze_powder", "blaze_powder"},
        };
        // Each pair is put in order, so a repeated legacy name would keep its last mapping.
        for (String[] r : items) ITEM_RENAMES.put(r[0], r[1]);

        // Blocks (explicit renames; dynamic rules handle logs/planks/wool/glass below)
        String[][] blocks = {
            {"web", "cobweb"}, {"stonebrick", "stone_bricks"},
            {"grass_side", "grass_block_side"}, {"grass_top", "grass_block_top"},
            {"grass_side_overlay", "grass_block_side_overlay"},
            {"sandstone_normal", "sandstone"}, {"end_stone", "end_stone"},
            {"brick", "bricks"}, {"hardened_clay", "terracotta"},
            {"tnt_side", "tnt_side"}, {"wool_colored_white", "white_wool"},
            {"lava_still", "lava_still"}, {"water_still", "water_still"},
            {"quartz_block_side", "quartz_block_side"}, {"ice_packed", "packed_ice"},
            {"netherrack", "netherrack"}, {"nether_brick", "nether_bricks"},
            {"stone_slab_side", "smooth_stone_slab_side"}, {"stone_slab_top", "smooth_stone"},
            {"red_sand", "red_sand"}, {"mushroom_red", "red_mushroom"},
            {"mushroom_brown", "brown_mushroom"}, {"deadbush", "dead_bush"},
            {"cobblestone_mossy", "mossy_cobblestone"},
            {"crafting_table_front", "crafting_table_front"},
            {"furnace_front_off", "furnace_front"}, {"glass", "glass"},
            {"ladder", "ladder"}, {"torch_on", "torch"}, {"enchanting_table_top", "enchanting_table_top"},
        };
        // The block table is separate from the item table, so "brick" becomes "bricks" under
        // blocks but stays "brick" under items.
        for (String[] r : blocks) BLOCK_RENAMES.put(r[0], r[1]);
    }

    /** Converts a path (or any alias) to its canonical location, keeping the {@code .mcmeta} suffix. */
    public static String normalize(String rel) {
        // Lowercasing with the root locale makes lookups independent of case and platform, e.g.
        // "Textures\Items\Bow_Standby.png" becomes "textures/items/bow_standby.png" and then
        // "textures/item/bow.png".
        String p = rel.replace('\\', '/').toLowerCase(Locale.ROOT);
        boolean mcmeta = p.endsWith(".png.mcmeta");
        // Only the ".png.mcmeta" form is detected; removing ".mcmeta" lets the rest of the method
        // treat the key as a plain png, and the suffix is put back on return.
        if (mcmeta) p = p.substring(0, p.length() - ".mcmeta".length());

        if (p.startsWith("textures/items/")) {
            String name = stem(p, "textures/items/");
            // Unknown names keep their stem, and ".png" is always appended, even when the input
            // had no extension.
            p = "textures/item/" + ITEM_RENAMES.getOrDefault(name, name) + ".png";
        } else if (p.startsWith("textures/blocks/")) {
            String name = stem(p, "textures/blocks/");
            p = "textures/block/" + renameBlock(name) + ".png";
        } else if (p.startsWith("textures/models/armor/")) {
            // The lowercased, mcmeta-stripped path is passed as the fallback that armor returns
            // for names without a layer suffix.
            p = armor(stem(p, "textures/models/armor/"), p);
        }
        // Modern "textures/item/...", "textures/entity/...", "textures/gui/..." pass through.
        return mcmeta ? p + ".mcmeta" : p;
    }

    private static String stem(String p, String prefix) {
        String s = p.substring(prefix.length());
        // Only a trailing ".png" is removed; anything after the prefix, including subfolders,
        // stays in the stem.
        return s.endsWith(".png") ? s.substring(0, s.length() - 4) : s;
    }

    private static String renameBlock(String name) {
        String direct = BLOCK_RENAMES.get(name);
        // Explicit entries win, so "hardened_clay" becomes "terracotta" before the stained-clay
        // rule is considered.
        if (direct != null) return direct;
        if (name.startsWith("wool_colored_")) return fixColor(name.substring("wool_colored_".length())) + "_wool";
        // Panes are excluded, so "glass_pane_top" falls through unchanged, while "glass_silver"
        // becomes "light_gray_stained_glass".
        if (name.startsWith("glass_") && !name.startsWith("glass_pane")) return fixColor(name.substring("glass_".length())) + "_stained_glass";
        if (name.startsWith("hardened_clay_stained_")) return fixColor(name.substring("hardened_clay_stained_".length())) + "_terracotta";
        if (name.startsWith("planks_")) return wood(name.substring("planks_".length())) + "_planks";
        if (name.startsWith("log_")) {
            String rest = name.substring("log_".length());
            boolean top = rest.endsWith("_top");
            // The "_top" suffix is held aside so the wood name can be mapped, e.g.
            // "log_big_oak_top" gives "big_oak", then "dark_oak_log_top".
            if (top) rest = rest.substring(0, rest.length() - 4);
            return wood(rest) + "_log" + (top ? "_top" : "");
        }
        if (name.startsWith("leaves_")) return wood(name.substring("leaves_".length())) + "_leaves";
        // Names matching no rule are kept as they are under the modern block folder.
        return name;
    }

    private static String wood(String w) {
        return switch (w) {
            // Only this legacy wood name differs from its modern form; every other value is
            // returned as given.
            case "big_oak" -> "dark_oak";
            default -> w; // oak, spruce, birch, jungle, acacia
        };
    }

    private static String fixColor(String c) {
        return switch (c) {
            // "silver" is the only color that changes; the light_blue case returns its input just
            // as the default does.
            case "silver" -> "light_gray";
            case "light_blue" -> "light_blue";
            default -> c;
        };
    }

    /** {@code leather_layer_1} → {@code textures/entity/equipment/humanoid/leather.png}. */
    private static String armor(String name, String original) {
        String overlay = "";
        // The overlay suffix is removed before the layer test and reattached after the material,
        // so "leather_layer_1_overlay" gives "humanoid/leather_overlay.png".
        if (name.endsWith("_overlay")) { overlay = "_overlay"; name = name.substring(0, name.length() - "_overlay".length()); }
        String folder;
        // Layer 1 goes to the humanoid folder and layer 2 to humanoid_leggings; any other name
        // keeps its original path.
        if (name.endsWith("_layer_1")) folder = "humanoid";
        else if (name.endsWith("_layer_2")) folder = "humanoid_leggings";
        else return original;
        // lastIndexOf keeps underscores inside the material, e.g. "chainmail_layer_2" gives
        // "chainmail".
        String material = name.substring(0, name.lastIndexOf("_layer_"));
        // Both "golden_layer_N" and "gold_layer_N" end up under the material name "gold".
        if (material.equals("golden")) material = "gold";
        return "textures/entity/equipment/" + folder + "/" + material + overlay + ".png";
    }

    /** True for the old combined GUI sprite sheets. */
    public static boolean isLegacyGui(String key) {
        // Exact, case-sensitive comparison against full keys, so the key must already be
        // normalized.
        return key.equals("textures/gui/icons.png") || key.equals("textures/gui/widgets.png")
            || key.equals("textures/gui/bars.png") || key.equals("textures/gui/resource_packs.png")
            || key.equals("textures/gui/server_selection.png") || key.equals("textures/gui/world_selection.png")
            || key.equals("textures/gui/spectator_widgets.png") || key.equals("textures/gui/recipe_button.png")
            || key.equals("textures/gui/toasts.png") || key.equals("textures/gui/stream_indicator.png");
    }

    // ---- categories ----

    /** Item and block names that belong to the combat category. */
    private static final Set<String> COMBAT = Set.of(
        "bow","bow_pulling_0","bow_pulling_1","bow_pulling_2",
        "crossbow_standby","crossbow_pulling_0","crossbow_pulling_1","crossbow_pulling_2","crossbow_arrow","crossbow_firework",
        "arrow","spectral_arrow","tipped_arrow_base","tipped_arrow_head",
        "trident","mace","totem_of_undying",
        "ender_pearl","golden_apple","enchanted_golden_apple","potion","splash_potion","lingering_potion","potion_overlay",
        "wind_charge","fire_charge","snowball","egg","golden_carrot","cooked_beef","cobweb",
        "experience_bottle","lava_bucket","water_bucket","firework_rocket","fishing_rod","fishing_rod_cast",
        "flint_and_steel","shield","breeze_rod","chorus_fruit");

    /**
     * The checks run in a fixed order and the first match wins. Crystal names come before
     * everything else, and swords come before the COMBAT set. Items that match no rule, including
     * shovels and hoes, are hidden.
     */
    public static Category categorize(String key) {
        String n = name(key);
        if (isCrystal(key, n)) return Category.CRYSTAL;
        if (key.startsWith("textures/item/")) {
            // Spears count as combat items, whether named "*_spear" or "spear*".
            if (n.endsWith("_sword")) return Category.SWORDS;
            // This matches both "iron_spear" and names starting with "spear", such as "spear"
            // itself.
            if (n.endsWith("_spear") || n.startsWith("spear")) return Category.COMBAT;
            if (COMBAT.contains(n)) return Category.COMBAT;
            // The infix tests catch suffixed armor sprites such as "leather_helmet_overlay".
            if (n.endsWith("_helmet") || n.endsWith("_chestplate") || n.endsWith("_leggings") || n.endsWith("_boots")
                || n.contains("_helmet_") || n.contains("_chestplate_") || n.contains("_leggings_") || n.contains("_boots_")
                || n.equals("elytra") || n.equals("turtle_helmet")) return Category.ARMOR;
            if (n.endsWith("_axe") || n.endsWith("_pickaxe")) return Category.TOOLS;
            return Category.HIDDEN; // all other items
        }
        // Anything in these armor texture folders is armor regardless of its file name.
        if (key.startsWith("textures/entity/equipment/") || key.startsWith("textures/models/armor/") || key.startsWith("textures/trims/")
            || key.equals("textures/entity/elytra.png")) return Category.ARMOR;
        if (key.startsWith("textures/block/")) {
            // matches needs the whole name to fit, so only fire_0, fire_1, soul_fire_0 and
            // soul_fire_1 count as fire.
            if (n.matches("(soul_)?fire_[01]")) return Category.FIRE;
            // Block names are checked against the same COMBAT set, which is how the cobweb block
            // lands in combat.
            if (COMBAT.contains(n)) return Category.COMBAT;
            return Category.HIDDEN;
        }
        if (key.startsWith("textures/gui/") || key.startsWith("textures/mob_effect/")) return Category.GUI;
        if (key.startsWith("textures/particle/")) return Category.PARTICLES;
        // A prefix test, so any key starting with this path counts, whatever follows it.
        if (key.startsWith("textures/misc/enchanted_glint")) return Category.FIRE;
        if (key.startsWith("textures/entity/shield") || key.startsWith("textures/entity/projectiles/") || key.startsWith("textures/entity/trident")) return Category.COMBAT;
        return Category.HIDDEN;
    }

    /**
     * Every texture in the end_crystal entity folder counts, but block and item keys only count
     * for the listed names or a respawn_anchor prefix.
     */
    private static boolean isCrystal(String key, String n) {
        if (key.startsWith("textures/entity/end_crystal/")) return true;
        if (!key.startsWith("textures/block/") && !key.startsWith("textures/item/")) return false;
        return n.equals("obsidian") || n.equals("crying_obsidian") || n.equals("end_crystal") || n.startsWith("respawn_anchor") || n.equals("glowstone") || n.equals("glowstone_dust");
    }

    /** The resource id without directories or extension, e.g. {@code diamond_sword}. */
    public static String name(String key) {
        int slash = key.lastIndexOf('/');
        // With no slash, lastIndexOf gives -1 and the whole key is used.
        String n = key.substring(slash + 1);
        // Only ".png" is stripped, so a name ending in ".png.mcmeta" keeps its full extension.
        return n.endsWith(".png") ? n.substring(0, n.length() - 4) : n;
    }

    public static String pretty(String key) {
        String n = name(key).replace('_', ' ');
        StringBuilder sb = new StringBuilder(n.length());
        boolean up = true;
        // Each character after a space is uppercased and the rest are left as they are, e.g.
        // "diamond_sword" becomes "Diamond Sword".
        for (char c : n.toCharArray()) { sb.append(up ? Character.toUpperCase(c) : c); up = c == ' '; }
        return sb.toString();
    }

    /** Directory of the key below {@code textures/}, without the file name; empty if there is none. */
    public static String folder(String key) {
        String k = key.startsWith("textures/") ? key.substring("textures/".length()) : key;
        int slash = k.lastIndexOf('/');
        // "textures/item/bow.png" gives "item", "textures/bow.png" gives "".
        return slash < 0 ? "" : k.substring(0, slash);
    }
}
