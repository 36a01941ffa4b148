package com.ellavo.library;

import java.util.Locale;
import java.util.Map;

/**
 * The sound rules, the audio counterpart of {@link TexturePaths}. Every .ogg in a
 * pack is a concrete file; this groups variants into editable <b>sound groups</b>
 * ({@code damage/hit1..3} → {@code damage/hit}) and recognises which groups belong to the PvP
 * context: totem pop, hits, crystal/anchor explosions, armor break, shield, food, bows,
 * pearls, fire/burns, UI clicks. Anything else stays out of the index, so ambient music,
 * mob sounds and other custom sounds never appear in the library.
 */
public final class SoundPaths {

    /** group → {display name, internal sound event id (null = no vanilla mapping)}. */
    private static final Map<String, String[]> KNOWN = Map.ofEntries(
            Map.entry("item/totem/use_totem", new String[]{"Totem pop", "item.totem.use"}),
            Map.entry("damage/hit", new String[]{"Player hurt", "entity.player.hurt"}),
            Map.entry("damage/fallsmall", new String[]{"Small fall", "entity.player.small_fall"}),
            Map.entry("damage/fallbig", new String[]{"Big fall", "entity.player.big_fall"}),
            Map.entry("entity/player/attack/strong", new String[]{"Strong hit", "entity.player.attack.strong"}),
            Map.entry("entity/player/attack/sweep", new String[]{"Sweep hit", "entity.player.attack.sweep"}),
            Map.entry("entity/player/attack/crit", new String[]{"Critical hit", "entity.player.attack.crit"}),
            Map.entry("entity/player/attack/knockback", new String[]{"Knockback hit", "entity.player.attack.knockback"}),
            Map.entry("entity/player/attack/weak", new String[]{"Weak hit", "entity.player.attack.weak"}),
            Map.entry("entity/player/attack/nodamage", new String[]{"No-damage hit", "entity.player.attack.nodamage"}),

            Map.entry("random/explode", new String[]{"Explosion", "entity.generic.explode"}),
            Map.entry("block/respawn_anchor/charge", new String[]{"Anchor charge", "block.respawn_anchor.charge"}),
            Map.entry("block/respawn_anchor/deplete", new String[]{"Anchor deplete", "block.respawn_anchor.deplete"}),
            Map.entry("block/respawn_anchor/set_spawn", new String[]{"Anchor set spawn", "block.respawn_anchor.set_spawn"}),

            Map.entry("random/break", new String[]{"Item / armor break", "entity.item.break"}),
            Map.entry("item/shield/block", new String[]{"Shield block", "item.shield.block"}),
            Map.entry("item/shield/break", new String[]{"Shield break", "item.shield.break"}),
            Map.entry("random/breakshield", new String[]{"Shield break (old)", null}),

            Map.entry("random/eat", new String[]{"Eating", "entity.generic.eat"}),
            Map.entry("random/drink", new String[]{"Drinking", "entity.generic.drink"}),
            Map.entry("random/burp", new String[]{"Burp", "entity.player.burp"}),
            Map.entry("random/orb", new String[]{"XP orb", "entity.experience_orb.pickup"}),
            Map.entry("random/levelup", new String[]{"Level up", "entity.player.levelup"}),

            Map.entry("random/bow", new String[]{"Bow shot / pearl throw", "entity.arrow.shoot"}),
            Map.entry("random/bowhit", new String[]{"Arrow hit", "entity.arrow.hit"}),
            Map.entry("random/successful_hit", new String[]{"Arrow hit player", "entity.arrow.hit_player"}),
            Map.entry("mob/endermen/portal", new String[]{"Pearl teleport", "entity.enderman.teleport"}),

            Map.entry("fire/fire", new String[]{"Fire crackle", "block.fire.ambient"}),
            Map.entry("fire/ignite", new String[]{"Flint & steel", "item.flintandsteel.use"}),
            Map.entry("entity/player/hurt/fire_hurt", new String[]{"Burning hurt", "entity.player.hurt_on_fire"}),
            Map.entry("random/fizz", new String[]{"Fire out", "block.fire.extinguish"}),

            Map.entry("random/click", new String[]{"Button click", "ui.button.click"}),
            Map.entry("random/click_stereo", new String[]{"Button click (stereo)", "ui.button.click"})
    );

    private SoundPaths() {}

    /**
     * Maps a sound-tree relative path (e.g. {@code damage/hit1.ogg}) to its group
     * ({@code damage/hit}), or null when it is not an .ogg file or its name contains a space
     * or bracket. Group = filename minus a trailing digit run (and its single preceding '_'),
     * path minus extension — so {@code hit1/hit2/hit3 → damage/hit}, {@code random/click →
     * random/click}, {@code item/totem/use_totem → item/totem/use_totem}.
     */
    public static String group(String rel) {
        String p = rel.toLowerCase(Locale.ROOT);
        if (!p.endsWith(".ogg")) return null;
        p = p.substring(0, p.length() - 4);
        // names with spaces or brackets are skipped
        if (p.contains(" ") || p.contains("(")) return null;
        int end = p.length();
        while (end > 0 && Character.isDigit(p.charAt(end - 1))) end--;
        // The underscore is stripped only when digits actually followed it, e.g. "shot_2" becomes
        // "shot" but "use_totem" stays unchanged.
        if (end > 0 && end < p.length() && p.charAt(end - 1) == '_') end--;
        // A name made only of digits, e.g. "123", keeps its digits, so the group is never empty.
        return end == 0 ? p : p.substring(0, end);
    }

    /** PvP category of a group, or null when it is not one of the recognised contexts. */
    public static SoundCategory categorize(String group) {
        // Checks run in order and the first match wins, so fire_hurt becomes FIRE before the
        // entity/player/hurt prefix can claim it for HITS.
        if (group.startsWith("item/totem/")) return SoundCategory.TOTEM;
        if (group.startsWith("entity/player/hurt/fire_hurt") || group.startsWith("fire/")
                || group.equals("random/fizz")) return SoundCategory.FIRE;
        if (group.startsWith("damage/") || group.startsWith("entity/player/hurt")
                || group.startsWith("entity/player/attack/")) return SoundCategory.HITS;
        if (group.startsWith("random/explode") || group.startsWith("entity/generic/explode")
                || group.startsWith("block/respawn_anchor/") || group.startsWith("entity/endercrystal")
                || group.startsWith("entity/end_crystal")) return SoundCategory.EXPLOSIONS;
        if (group.equals("random/break") || group.equals("random/breakshield")
                || group.startsWith("item/shield/") || group.startsWith("item/armor/"))
            return SoundCategory.ARMOR;
        if (group.equals("random/eat") || group.equals("random/drink") || group.equals("random/burp")
                || group.equals("random/orb") || group.equals("random/levelup"))
            return SoundCategory.FOOD;
        if (group.equals("random/bow") || group.equals("random/bowhit") || group.equals("random/successful_hit")
                || group.startsWith("item/crossbow/") || group.startsWith("item/trident/")
                || group.startsWith("mob/endermen/portal")) return SoundCategory.PROJECTILES;
        if (group.startsWith("item/mace/") || group.contains("wind_charge"))
            return SoundCategory.MACE;
        if (group.startsWith("random/click") || group.startsWith("ui/"))
            return SoundCategory.UI;
        // A null result makes Snapshot drop the group, and the pack is then not listed for it.
        return null;
    }

    /** Display name: known PvP sounds get friendly names, everything else is derived. */
    public static String pretty(String group) {
        String[] k = KNOWN.get(group);
        if (k != null) return k[0];
        String n = group.substring(group.lastIndexOf('/') + 1).replace('_', ' ');
        // Example of the fallback: "item/mace/smash_ground" becomes "Smash ground". A group ending
        // in '/' returns the raw group.
        return n.isEmpty() ? group : Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** Internal sound-event id for a group, or null. */
    public static String event(String group) {
        String[] k = KNOWN.get(group);
        // random/breakshield maps to null, so it has a display name but no event id.
        return k == null ? null : k[1];
    }
}
