/*
 * Draws a two-panel tab that edits the shared Profile. On the left, a scrolled list of clean-up
 * switches writes fixed opacity values onto particle and fire texture keys. On the right, a kit
 * picker lists library packs that supply textures for the chosen category, ranked by how many.
 * render splits the width each frame and calls both panels. Every switch and button that changes
 * the profile then calls screen.markDirty. Offers are built lazily per category and cached until
 * PackLibrary.get hands back a different snapshot object.
 */
package com.ellavo.gui;

import com.ellavo.library.Category;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Judge a pack by a few of its own textures and take whole groups at once.
 *
 * Left: PvP clean-up. Turns off particles that pull the eye off the fight
 * (totem clouds, damage hearts, sweep arcs, explosion sprites) and fades
 * the fire overlay. These are opacity edits in the profile, not deletions, so "All off" undoes them.
 *
 * Right: one-per-category kits. It asks the library which packs actually
 * change each category, ranks by count, and then "use for all" is a single
 * click instead of a list you hunt through.
 */
public class RecommendedTab extends Tab {
    /** One clean-up switch. opacity 0 hides the key entirely. */
    private record Clean(String name, String hint, int opacity, boolean usual,
                         String... keys) {}

    /**
     * Switches render in this order. Each one counts as on only when every one of its keys carries
     * exactly its opacity. range expands a prefix into numbered files, so
     * range("textures/particle/explosion_", 16) yields explosion_0.png through explosion_15.png.
     */
    private static final Clean[] CLEAN = {
            new Clean("Explosion clouds", "Crystal and anchor blasts stop hiding the fight", 0, true,
                    range("textures/particle/explosion_", 16)),
            new Clean("Totem particles", "No green and yellow cloud when a totem pops", 0, true,
                    range("textures/particle/glitter_", 8)),
            new Clean("Damage hearts", "Hides the dark hearts that fly out on hits", 0, true,
                    "textures/particle/damage.png"),
            new Clean("Critical hit stars", "Hides the stars on critical hits", 0, false,
                    "textures/particle/critical_hit.png"),
            new Clean("Enchanted hit sparks", "Hides the blue sparks from Sharpness hits", 0, false,
                    "textures/particle/enchanted_hit.png"),
            new Clean("Sweep attack", "Hides the sword sweep arc", 0, false,
                    range("textures/particle/sweep_", 8)),
            new Clean("Potion swirls", "Hides effect particles around players", 0, false,
                    concat(range("textures/particle/effect_", 8), range("textures/particle/spell_", 8))),
            new Clean("Smoke & poof", "Also hides torch smoke and mob death puffs", 0, false,
                    concat(range("textures/particle/generic_", 8), range("textures/particle/big_smoke_", 12))),
            new Clean("Fainter fire overlay", "Fire on your screen becomes see-through", 35, true,
                    "textures/block/fire_0.png", "textures/block/fire_1.png",
                    "textures/block/soul_fire_0.png", "textures/block/soul_fire_1.png") };

    /** Categories worth a one-click kit. */
    private static final Category[] KITS = {
            Category.GUI, Category.PARTICLES, Category.SWORDS, Category.ARMOR,
            Category.CRYSTAL, Category.COMBAT, Category.FIRE
    };

    /** Preferred sample textures shown next to the pack name so you know what you're getting. */
    private static final Map<Category, String[]> SAMPLES = Map.of(
            Category.GUI, new String[]{ "textures/gui/sprites/hud/heart/full.png",
                    "textures/gui/sprites/hud/crosshair.png", "textures/gui/sprites/hud/armor_full.png",
                    "textures/gui/sprites/hud/food_full.png", "textures/gui/sprites/hud/hotbar_selection.png" },
            Category.PARTICLES, new String[]{ "textures/particle/glitter_0.png",
                    "textures/particle/critical_hit.png", "textures/particle/damage.png",
                    "textures/particle/sweep_3.png", "textures/particle/explosion_4.png" },
            Category.SWORDS, new String[]{ "textures/item/netherite_sword.png",
                    "textures/item/diamond_sword.png", "textures/item/iron_sword.png",
                    "textures/item/golden_sword.png", "textures/item/stone_sword.png" },
            Category.ARMOR, new String[]{ "textures/item/netherite_helmet.png",
                    "textures/item/netherite_chestplate.png", "textures/item/diamond_helmet.png",
                    "textures/item/diamond_chestplate.png", "textures/item/diamond_boots.png" },
            Category.CRYSTAL, new String[]{ "textures/item/end_crystal.png",
                    "textures/block/obsidian.png", "textures/block/respawn_anchor_top.png",
                    "textures/block/glowstone.png", "textures/block/crying_obsidian.png" },
            Category.COMBAT, new String[]{ "textures/item/totem_of_undying.png",
                    "textures/item/ender_pearl.png", "textures/item/golden_apple.png",
                    "textures/item/mace.png", "textures/item/bow.png" },
            Category.FIRE, new String[]{ "textures/block/fire_0.png",
                    "textures/block/fire_1.png", "textures/block/soul_fire_0.png",
                    "textures/misc/enchanted_glint_item.png" });

    /** One pack that can supply a category as a whole. */
    private record Offer(PackSource pack, int count, List<String> samples) {}

    /**
     * Kit currently shown in the right panel. Picking another chip also resets listScroll, so the
     * new list starts at the top.
     */
    private Category kit = Category.GUI;
    /**
     * Scroll offsets in pixels, clamped each frame to the measured content height minus the
     * visible height.
     */
    private int leftScroll;
    private int listScroll;
    /**
     * Building offers checks every key of a category against every pack,
     * so results are cached per snapshot.
     */
    private final Map<Category, List<Offer>> offers = new HashMap<>();
    /**
     * Snapshot the offers cache was built from. It is compared by reference, not by contents.
     */
    private PackLibrary.Snapshot offersFor;

    public RecommendedTab(EllaVoScreen screen) { super(screen); }

    @Override public String title() { return "Recommended"; }
    @Override public String subtitle() { return "One-click PvP setup"; }
    @Override public Icon icon() { return Icon.SWORD; }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        // Fetched fresh each frame, so a new snapshot object invalidates the offers cache on the
        // next kitPanel call.
        PackLibrary.Snapshot lib = PackLibrary.get();
        Profile profile = screen.profile();

        // Left panel width is 40% of the tab, kept within 220..290: w=600 gives 240, w=400 gives
        // 220, w=900 gives 290.
        int leftW = Math.max(220, Math.min(290, w * 2 / 5));
        cleanPanel(ui, lib, profile, x, y, leftW, h);
        ui.vline(x + leftW, y, h, Theme.BORDER);
        // The extra pixel skips the divider line drawn just before.
        kitPanel(ui, lib, profile, x + leftW + 1, y, w - leftW - 1, h);
    }

    // ---- PvP clean-up --------------------------------------------------

    private void cleanPanel(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);

        int pad = 12;
        int iw = w - pad * 2;
        ui.pushClip(x, y, w, h);
        // Content is laid out from the scrolled origin and drawn inside the clip, so rows above
        // the top are cut off.
        int yy = y + 12 - leftScroll;

        ui.textBold("Clean up the fight", x + pad, yy, Theme.TEXT); yy += 12;
        yy += ui.smallParagraph("Hide particles that block your view. Switches change your profile; press Apply to see it.",
                x + pad, yy, iw, Theme.MUTED) + 8;

        // Two equal buttons side by side with a 6px gap between them.
        int half = (iw - 6) / 2;
        // Applies each switch's usual flag, so non-usual switches are turned off too. Turning off
        // only resets keys still at that switch's own opacity.
        if (ui.button(x + pad, yy, half, 18, "Usual set", Icon.SPARK, Ui.Style.PRIMARY,
                () -> { for (Clean c : CLEAN) set(profile, c, c.usual); screen.markDirty();
                        screen.toast("Turned on the usual PvP clean-up", Theme.GOOD); })) {
            ui.tooltip(List.of("Usual set", "Explosions, totem particles, damage hearts",
                    "and a fainter fire overlay."));
        }
        // Enabled only while at least one switch reads as on.
        ui.button(x + pad + half + 6, yy, half, 18, "All off", Icon.UNDO, Ui.Style.SECONDARY,
                anyOn(profile), () -> { for (Clean c : CLEAN) set(profile, c, false); screen.markDirty(); });
        yy += 28;

        for (Clean c : CLEAN) {
            boolean on = isOn(profile, c);
            // Show the texture currently in effect for the switch's first key.
            int ic = 18;
            // Only the icon drawing is skipped off-screen. yy still advances through the toggle
            // below, so the layout below stays put.
            if (ui.visible(yy - 3, 28)) {
                ui.round(x + pad, yy + 1, ic, ic, 2, Theme.CHECKER_B);
                String k = c.keys[0];
                // Shows the key's texture from whichever source the profile currently resolves for
                // it, so the icon reflects the present state.
                ui.image(TexturesTab.texture(TexturesTab.effectiveSource(k, profile, lib), k, null, lib),
                        x + pad + 1, yy + 2, ic - 2, ic - 2, true);
                // A thin red bar across the icon marks the switch as on.
                if (on) ui.rect(x + pad + 2, yy + 9, ic - 4, 1, Theme.BAD);
            }
            // toggle returns its own height, and 8px of spacing is added after it.
            yy += 8 + ui.toggle(x + pad + ic + 8, yy, iw - ic - 8, c.name, c.hint, on, v -> {
                set(profile, c, v);
                screen.markDirty();
            });
        }
        yy += 4;
        yy += ui.smallParagraph("Fire stays solid in the world; only the overlay on your screen fades.",
                x + pad, yy, iw, Theme.FAINT) + 10;

        // Adding leftScroll back gives the unscrolled height from the panel top. With y=100,
        // leftScroll=30 and final yy=450, contentH is 380, and with h=300 the maximum scroll is
        // 80.
        int contentH = yy + leftScroll - y;
        ui.popClip();
        int max = Math.max(0, contentH - h);
        // Re-clamped after measuring, so shrinking content or a taller panel never leaves the view
        // scrolled past the end.
        leftScroll = TexturesTab.clamp(leftScroll, 0, max);
        // Each wheel unit moves 20px, and a positive amount scrolls toward the top.
        ui.scrollArea(x, y, w, h, a -> leftScroll = TexturesTab.clamp(leftScroll - (int) (a * 20), 0, max));
        ui.scrollbar(x + w - 5, y + 2, h - 4, contentH, leftScroll);
    }

    /**
     * A key with no selection or no adjust makes the whole switch off. Opacity is rounded before
     * comparing, so 35.4 still matches 35.
     */
    private static boolean isOn(Profile profile, Clean c) {
        for (String k : c.keys) {
            Selection s = profile.get(k);
            if (s == null || s.adjust == null || Math.round(s.adjust.opacity) != c.opacity) return false;
        }
        return true;
    }

    /**
     * Drives the "All off" button's enabled state.
     */
    private static boolean anyOn(Profile profile) {
        for (Clean c : CLEAN) if (isOn(profile, c)) return true;
        return false;
    }

    /**
     * Writes the switch's opacity to every key, or resets keys that still
     * carry it back to full opacity.
     */
    private static void set(Profile profile, Clean c, boolean on) {
        // Turning on creates a selection for a key that had none. Turning off never creates one.
        for (String k : c.keys) {
            if (on) {
                profile.getOrCreate(k).adjust.opacity = c.opacity;
            } else {
                // Only undo our own value so other opacity edits stay.
                Selection s = profile.get(k);
                if (s != null && s.adjust != null && Math.round(s.adjust.opacity) == c.opacity) {
                    // 100 is full opacity, so the key shows normally again.
                    s.adjust.opacity = 100;
                }
            }
        }
        // Runs once after every key of the switch has been written, for both directions.
        profile.cleanup();
    }

    // ---- all-in-one kits -----------------------------------------------

    private void kitPanel(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        int pad = 12;
        ui.textBold("All-in-one", x + pad, y + 12, Theme.TEXT);
        ui.small("Take a whole group from one pack, so everything matches.",
                x + pad + ui.widthBold("All-in-one") + 8, y + 13, Theme.MUTED);

        // Category picker.
        int cx = x + pad, cy = y + 28;
        // Chips flow left to right and stop at the first one that would cross the right padding.
        // On a narrow panel, later categories are hidden, yet kit can still hold one of them.
        for (Category c : KITS) {
            int cw = ui.chipWidth(c.label);
            if (cx + cw > x + w - pad) break;
            Category cc = c;
            // chip returns its width, and 4px of gap follows each chip.
            cx += 4 + ui.chip(cx, cy, c.label, kit == c, () -> { kit = cc; listScroll = 0; });
        }

        List<Offer> list = offers(lib, kit);
        // Null means no key in the category has a pack picked, and that is shown as mixed /
        // default.
        String current = currentPack(lib, profile, kit);
        int sy = y + 50;
        ui.small(current == null ? "Now: mixed / default" : "Now: " + current, x + pad, sy + 3,
                current == null ? Theme.MUTED : Theme.accentText());
        String resetLabel = "Reset " + kit.label.toLowerCase(Locale.ROOT);
        int rw = ui.buttonWidth(resetLabel, Icon.UNDO);
        // The reset button is enabled only when some key in the category names a pack.
        boolean anyPicked = anyPicked(lib, profile, kit);
        ui.button(x + w - pad - rw, sy - 2, rw, 16, resetLabel, Icon.UNDO, Ui.Style.GHOST, anyPicked,
                () -> { for (String k : lib.byCategory.get(kit)) { Selection s = profile.get(k); if (s != null) s.pack = null; }
                        profile.cleanup(); screen.markDirty(); });

        ui.hline(x, y + 69, w, Theme.BORDER_SOFT);
        int ly = y + 70, lh = h - 70;

        // With no offers the panel returns early, so listScroll is neither used nor clamped on
        // this frame.
        if (list.isEmpty()) {
            ui.emptyState(Icon.BOX, "No packs for " + kit.label.toLowerCase(Locale.ROOT),
                    "None of your packs change this group. Find one in Browse and import it.",
                    x + w / 2, ly + Math.max(10, lh / 2 - 50), Math.min(260, w - 30));
            return;
        }

        int rowH = 34;
        ui.pushClip(x, ly, w, lh);
        int yy = ly + 6 - listScroll;
        for (Offer o : list) {
            // Rows outside the clip are skipped, but yy still advances so the total height stays
            // correct.
            if (ui.visible(yy, rowH)) offerRow(ui, lib, profile, o, x + pad, yy, w - pad * 2 - 4, rowH);
            yy += rowH + 4;
        }
        // The trailing 4 is bottom padding below the last row.
        int contentH = yy + listScroll - ly + 4;
        ui.popClip();
        int max = Math.max(0, contentH - lh);
        listScroll = TexturesTab.clamp(listScroll, 0, max);
        // The list scrolls 30px per wheel unit, faster than the left panel's 20.
        ui.scrollArea(x, ly, w, lh, a -> listScroll = TexturesTab.clamp(listScroll - (int) (a * 30), 0, max));
        ui.scrollbar(x + w - 6, ly + 2, lh - 4, contentH, listScroll);
    }

    private void offerRow(Ui ui, PackLibrary.Snapshot lib, Profile profile, Offer o, int x, int y, int w, int h) {
        PackSource p = o.pack;
        // Counts over the whole category, not only the keys this pack has.
        int using = 0; // how many keys of this category currently come from this pack
        for (String k : lib.byCategory.get(kit)) {
            Selection s = profile.get(k);
            if (s != null && p.id.equals(s.pack)) using++;
        }
        // "In use" is about the current state, not a past button press: the
        // row reads done when every key the kit covers already comes from it.
        boolean active = using > 0 && using >= o.count;
        boolean hov = ui.hover(x, y, w, h);
        if (active) { ui.round(x, y, w, h, 3, Theme.accent()); ui.round(x + 1, y + 1, w - 2, h - 2, 2, Theme.accentDim()); }
        else { ui.round(x, y, w, h, 3, hov ? Theme.FAINT : Theme.BORDER_SOFT); ui.round(x + 1, y + 1, w - 2, h - 2, 2, hov ? Theme.PANEL_2 : Theme.PANEL); }

        // With the 34px row height, the icon square is 24px with 5px margins.
        int ic = h - 10;
        ui.checker(x + 5, y + 5, ic, ic, 4);
        if (p.iconPng != null) ui.image(PacksTab.icon(p), x + 5, y + 5, ic, ic, false);
        else ui.logo(x + 5 + ic / 2 - 6, y + 5 + ic / 2 - 6, 12);

        int btnW = 76;
        // At most five samples, each in a 20px slot, so up to 100px.
        int sampleW = o.samples.size() * 20;
        int tx = x + ic + 12;
        int right = x + w - btnW - 10;
        // Samples appear only if more than 90px would remain for the text. At x=0 and w=400:
        // tx=36, right=314, and 314-36-100=178, so samples show and the text ends at 208.
        boolean showSamples = right - tx - sampleW > 90;
        int textR = showSamples ? right - sampleW - 6 : right;
        ui.text(ui.trim(p.displayName, textR - tx), tx, y + 7, Theme.TEXT);
        // Singular "texture" only when the count is exactly 1.
        String meta = o.count + " " + kit.label.toLowerCase(Locale.ROOT) + (o.count == 1 ? " texture" : " textures");
        // Partial use is noted only while the row is not already in use.
        if (using > 0 && !active) meta += " · using " + using;
        ui.small(ui.trimSmall(meta, textR - tx), tx, y + 20, active ? Theme.accentText() : Theme.MUTED);

        if (showSamples) {
            int sx = right - sampleW;
            for (String k : o.samples) {
                ui.round(sx, y + 8, 18, 18, 2, Theme.CHECKER_B);
                // Samples always come from this pack's own files, not from what the profile
                // currently shows.
                ui.image(TexturesTab.texture(p.id, k, null, lib), sx + 1, y + 9, 16, 16, true);
                sx += 20;
            }
        }

        // The button is centered vertically: (34-18)/2 puts it 8px below the row top.
        int bx = x + w - btnW - 5, by = y + (h - 18) / 2;
        if (active) {
            ui.roundGradient(bx, by, btnW, 18, 2, Theme.accentTop(), Theme.accentBottom());
            // The 11px covers the check icon and its gap, so icon and text together center within
            // the button width.
            String t = "In use"; int cw = 11 + ui.width(t);
            ui.icon(Icon.CHECK, bx + (btnW - cw) / 2, by + 5, Theme.onAccent());
            ui.text(t, bx + (btnW - cw) / 2 + 7 + 4, by + 5, Theme.onAccent());
        } else if (ui.button(bx, by, btnW, 18, "Use for all", Ui.Style.SECONDARY, () -> {
                int n = 0;
                for (String key : lib.byCategory.get(kit)) {
                    if (p.has(key)) { profile.getOrCreate(key).pack = p.id; n++; }
                }
                screen.markDirty();
                screen.toast(kit.label + ": " + n + " textures now from " + p.displayName, Theme.GOOD);
            })) {
            ui.tooltip(List.of("Use " + p.displayName, "for every " + kit.label.toLowerCase(Locale.ROOT)
                    + " texture it has (" + o.count + ")."));
        }
    }

    // ---- data ----------------------------------------------------------

    private List<Offer> offers(PackLibrary.Snapshot lib, Category cat) {
        // A different snapshot object drops every cached category before anything is looked up.
        if (offersFor != lib) { offers.clear(); offersFor = lib; }
        return offers.computeIfAbsent(cat, c -> {
            List<String> keys = lib.byCategory.get(c);
            // Every entry in KITS has samples. The empty array covers any other category passed
            // in.
            String[] preferred = SAMPLES.getOrDefault(c, new String[0]);
            List<Offer> out = new ArrayList<>();
            for (PackSource p : lib.packs) {
                int n = 0;
                for (String k : keys) if (p.has(k)) n++;
                if (n == 0) continue; // a pack that can't change the group isn't worth offering
                List<String> samples = new ArrayList<>();
                // Preferred samples are taken first, in SAMPLES order. Remaining slots up to five
                // are then filled from the category's keys in library order, skipping duplicates.
                for (String k : preferred) if (samples.size() < 5 && p.has(k)) samples.add(k);
                for (String k : keys) {
                    if (samples.size() >= 5) break;
                    if (p.has(k) && !samples.contains(k)) samples.add(k);
                }
                out.add(new Offer(p, n, samples));
            }
            // Most textures first, and ties are broken by display name ignoring case. Counts 40,
            // 12, 12 list the 40 first, then the two 12s alphabetically.
            out.sort((a, b) -> b.count != a.count ? Integer.compare(b.count, a.count)
                    : a.pack.displayName.compareToIgnoreCase(b.pack.displayName));
            return out;
        });
    }

    /** The pack you mostly use for this category right now, or null if none is picked. */
    private static String currentPack(PackLibrary.Snapshot lib, Profile profile, Category cat) {
        // Counts how many keys of the category point at each pack id.
        Map<String, Integer> votes = new HashMap<>();
        for (String k : lib.byCategory.get(cat)) {
            Selection s = profile.get(k);
            if (s != null && s.pack != null) votes.merge(s.pack, 1, Integer::sum);
        }
        String best = null; int bestN = 0;
        // Strict greater-than keeps the first leader found, and HashMap iteration order decides
        // which tied pack wins.
        for (var e : votes.entrySet()) if (e.getValue() > bestN) { best = e.getKey(); bestN = e.getValue(); }
        if (best == null) return null;
        // Votes {a=5, b=2} yield a's source name followed by " (+1 more)".
        return TexturesTab.sourceName(best, lib) + (votes.size() > 1 ? " (+" + (votes.size() - 1) + " more)" : "");
    }

    /**
     * Stops at the first key with a picked pack, without counting the rest.
     */
    private static boolean anyPicked(PackLibrary.Snapshot lib, Profile profile, Category cat) {
        for (String k : lib.byCategory.get(cat)) {
            Selection s = profile.get(k);
            if (s != null && s.pack != null) return true;
        }
        return false;
    }

    /**
     * range("x_", 3) returns x_0.png, x_1.png and x_2.png. Passing n=0 gives an empty array.
     */
    private static String[] range(String prefix, int n) {
        String[] out = new String[n];
        for (int i = 0; i < n; i++) out[i] = prefix + i + ".png";
        return out;
    }

    /**
     * Keeps a's entries first, then b's, each in their original order.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
