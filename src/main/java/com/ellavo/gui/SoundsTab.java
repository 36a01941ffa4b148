/*
 * Draws the Sounds tab as three columns: a category sidebar, a scrollable list of the sounds in
 * the chosen category, and an inspector for the selected sound. The columns share the fields
 * below. Click and scroll callbacks that are registered while drawing change those fields, so a
 * change shows up on the next frame. A pick is stored in profile.sounds, keyed by the sound name,
 * as a pack id or Selection.VANILLA, and every edit calls screen.markDirty(). effectivePack works
 * out which pack would actually play a sound; the list badges, tooltips and preview buttons all
 * use it.
 */
package com.ellavo.gui;

import com.ellavo.config.TcConfig;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.library.SoundCategory;
import com.ellavo.library.SoundPaths;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Browse sounds by kind, see which packs provide them, and pick which pack plays each one. */
public class SoundsTab extends Tab {

    /**
     * Filters the middle list. Choosing a new category in the sidebar also resets listScroll to 0.
     */
    private SoundCategory category = SoundCategory.ALL;
    /**
     * Sound key shown in the inspector. When it is null, or is found neither in the library index
     * nor among the profile's picks, the inspector shows the hint panel instead.
     */
    private String selected;
    /**
     * Pixel scroll offsets for the list, inspector and sidebar. Each one is clamped every frame to
     * its content height minus its visible height.
     */
    private int listScroll, inspectorScroll, sideScroll;

    public SoundsTab(EllaVoScreen screen) { super(screen); }

    @Override public String title() { return "Sounds"; }
    @Override public String subtitle() { return "Totem pops, hits, explosions and more"; }
    @Override public Icon icon() { return Icon.SPEAKER; }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        // One snapshot is taken per frame so that all three columns read the same library state.
        PackLibrary.Snapshot lib = PackLibrary.get();
        Profile profile = screen.profile();

        int sideW = TcConfig.get().compactSidebar ? 96 : 124;
        // The inspector takes a quarter of the width, kept between 176 and 220. For w=800 it is
        // 200; for w=600 the quarter is 150, which is raised to 176.
        int inspW = Math.max(176, Math.min(220, w / 4));
        sidebar(ui, lib, profile, x, y, sideW, h);
        ui.vline(x + sideW, y, h, Theme.BORDER);
        // The list gets what is left after both side columns and the two 1-px dividers. With
        // w=800, sideW=124 and inspW=200, it starts at x+125 and is 474 wide.
        list(ui, lib, profile, x + sideW + 1, y, w - sideW - inspW - 2, h);
        ui.vline(x + w - inspW - 1, y, h, Theme.BORDER);
        inspector(ui, lib, profile, x + w - inspW, y, inspW, h);
    }

    // ---------- side panel ----------

    private void sidebar(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        ui.pushClip(x, y, w, h);
        int yy = y + 11 - sideScroll;

        ui.section("Sounds", x + 10, yy, w - 20);
        yy += 13;
        for (SoundCategory c : SoundCategory.values()) {
            // The Customized count is the number of picks in the profile; every other category
            // counts the sounds the library files under it.
            int count = c == SoundCategory.CUSTOMIZED ? profile.sounds.size() : lib.soundsByCategory.get(c).size();
            // Empty categories are hidden, but All and Customized are always listed, even at zero.
            if (count == 0 && c != SoundCategory.ALL && c != SoundCategory.CUSTOMIZED) continue;
            boolean active = c == category;
            int rx = x + 5, rw = w - 10, rh = 17;
            boolean hov = ui.hover(rx, yy, rw, rh);
            if (active) {
                ui.round(rx, yy, rw, rh, 3, Theme.accentDim());
                ui.round(rx, yy + 4, 2, rh - 8, 1, Theme.accent());
            } else if (hov) ui.round(rx, yy, rw, rh, 3, Theme.PANEL_2);
            String cnt = String.valueOf(count);
            boolean highlight = c == SoundCategory.CUSTOMIZED && count > 0;
            int bw = ui.badgeWidth(cnt);
            ui.text(ui.trim(c.label, rw - bw - 16), rx + 8, yy + 5, active || hov ? Theme.TEXT : Theme.TEXT_2);
            ui.badge(rx + rw - bw - 4, yy + 3, cnt,
                    highlight || active ? Theme.accentText() : Theme.MUTED,
                    highlight || active ? Theme.withAlpha(Theme.accent(), 50) : Theme.PANEL_3);
            SoundCategory cc = c;
            ui.clickArea(rx, yy, rw, rh, () -> { category = cc; listScroll = 0; });
            yy += rh + 1;
        }
        yy += 10;
        yy += ui.smallParagraph("Sounds you don't pick come from your base pack, or the normal game sounds.",
                x + 10, yy, w - 20, Theme.FAINT) + 6;

        // Adding sideScroll back makes the height independent of the current scroll. For example,
        // content of 400 in a 300-high panel gives a max scroll of 100.
        int contentH = yy + sideScroll - y;
        ui.popClip();
        int max = Math.max(0, contentH - h);
        sideScroll = TexturesTab.clamp(sideScroll, 0, max);
        // Each wheel step moves the view 18 px. A positive amount is subtracted, so it scrolls
        // toward the top.
        ui.scrollArea(x, y, w, h, amount -> sideScroll = TexturesTab.clamp(sideScroll - (int) (amount * 18.0), 0, max));
    }

    // ---------- sound list ----------

    /**
     * Names shown in the list: the category's sounds, or - under "Customized" - the sounds you have
     * actually picked a pack for.
     */
    private List<String> groups(PackLibrary.Snapshot lib, Profile profile) {
        // Customized builds a fresh list from the profile's pick keys, so its order follows the
        // map's iteration order.
        if (category != SoundCategory.CUSTOMIZED) return lib.soundsByCategory.get(category);
        return new ArrayList<>(profile.sounds.keySet());
    }

    private void list(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        int pad = 10;
        List<String> groups = groups(lib, profile);
        ui.textBold(category.label, x + pad, y + 13, Theme.TEXT);
        String cnt = groups.size() + (groups.size() == 1 ? " sound" : " sounds");
        ui.textRight(cnt, x + w - pad, y + 13, Theme.MUTED);
        ui.hline(x, y + 31, w, Theme.BORDER_SOFT);

        int ly = y + 32, lh = h - 32;
        // There are two empty messages: one for no picks under Customized, one for a category with
        // no sounds.
        if (groups.isEmpty()) {
            if (category == SoundCategory.CUSTOMIZED)
                ui.emptyState(Icon.SPEAKER, "No custom sounds yet",
                        "Pick a sound, then choose which pack it should come from.",
                        x + w / 2, ly + Math.max(10, lh / 2 - 50), Math.min(240, w - 30));
            else
                ui.emptyState(Icon.SPEAKER, "No sound packs found",
                        "None of your packs change PvP sounds. Get a totem pop or hit sound pack from Browse, then import it.",
                        x + w / 2, ly + Math.max(10, lh / 2 - 50), Math.min(260, w - 30));
            return;
        }

        int rowH = 30;
        ui.pushClip(x, ly, w, lh);
        int yy = ly + 6 - listScroll;
        for (String g : groups) {
            // Rows outside the clip are not drawn, but yy still advances so the total content
            // height stays correct.
            if (!ui.visible(yy, rowH)) { yy += rowH + 4; continue; }
            row(ui, lib, profile, g, x + pad, yy, w - pad * 2 - 4, rowH);
            yy += rowH + 4;
        }
        // The extra 4 px is bottom padding below the last row.
        int contentH = yy + listScroll - ly + 4;
        ui.popClip();
        int max = Math.max(0, contentH - lh);
        listScroll = TexturesTab.clamp(listScroll, 0, max);
        // The list scrolls 30 px per wheel step, about one row.
        ui.scrollArea(x, ly, w, lh, amount -> listScroll = TexturesTab.clamp(listScroll - (int) (amount * 30.0), 0, max));
        ui.scrollbar(x + w - 6, ly + 2, lh - 4, contentH, listScroll);
    }

    private void row(Ui ui, PackLibrary.Snapshot lib, Profile profile, String g, int x, int y, int w, int h) {
        boolean sel = g.equals(selected);
        boolean hov = ui.hover(x, y, w, h);
        String pick = profile.sounds.get(g);
        if (sel) {
            ui.round(x, y, w, h, 3, Theme.accent());
            ui.round(x + 1, y + 1, w - 2, h - 2, 2, Theme.accentDim());
        } else {
            ui.round(x, y, w, h, 3, hov ? Theme.FAINT : Theme.BORDER_SOFT);
            ui.round(x + 1, y + 1, w - 2, h - 2, 2, hov ? Theme.PANEL_2 : Theme.PANEL);
        }
        // The icon square is tinted whenever the profile has any pick for this sound, including a
        // Vanilla pick.
        ui.round(x + 5, y + 5, 20, 20, 3, pick != null ? Theme.withAlpha(Theme.accent(), 60) : Theme.PANEL_3);
        ui.icon(Icon.SPEAKER, x + 12, y + 12, pick != null ? Theme.accentText() : Theme.MUTED);

        int playW = 20, tx = x + 32, right = x + w - playW - 10;
        String using = sourceName(lib, profile, g);
        // The "using" badge is capped at half the space between text and play button. If it ends
        // up 20 px or narrower, it is not drawn at all.
        int uw = Math.min(ui.smallWidth(using) + 8, Math.max(0, (right - tx) / 2));
        ui.text(ui.trim(SoundPaths.pretty(g), right - tx - uw - 8), tx, y + 6, Theme.TEXT);
        // Counts the packs that provide this sound. With showPaths on, the raw sound key is
        // appended.
        int n = lib.soundSources(g).size();
        ui.small(n + (n == 1 ? " pack has it" : " packs have it") + (TcConfig.get().showPaths ? " · " + g : ""),
                tx, y + 18, Theme.MUTED);
        if (uw > 20)
            ui.badge(right - uw, y + 9, ui.trimSmall(using, uw - 8),
                    pick != null ? Theme.accentText() : Theme.TEXT_2,
                    pick != null ? Theme.withAlpha(Theme.accent(), 50) : Theme.PANEL_3);

        // Preview the version the game would play right now.
        PackSource src = effectivePack(lib, profile, g);
        String id = "row:" + g;
        playButton(ui, x + w - playW - 5, y + 5, playW, id, src, g);
        // The tooltip only appears while the mouse is left of the play button, so it does not
        // cover that button's own tooltip.
        if (hov && ui.mx < x + w - playW - 6)
            ui.tooltip(List.of(SoundPaths.pretty(g), "Using: " + using, "Click to choose a pack"));
        // The click area stops short of the play button, so pressing play does not also select the
        // row.
        ui.clickArea(x, y, w - playW - 6, h, () -> { selected = g; inspectorScroll = 0; });
    }

    private void playButton(Ui ui, int x, int y, int size, String id, PackSource src, String g) {
        // Each button has its own id, so only the button that started the current preview shows
        // Stop.
        boolean on = id.equals(SoundPreview.playing());
        boolean canInGame = SoundPaths.event(g) != null;
        // The button is enabled when there is a pack file to play or a game sound event to fall
        // back on.
        boolean enabled = src != null || canInGame;
        if (ui.iconButton(x, y, size, on ? Icon.STOP : Icon.PLAY,
                on ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, enabled, () -> {
            if (on) SoundPreview.stop();
            else play(id, src, g);
        }))
            ui.tooltip(on ? "Stop"
                    : src != null ? "Preview " + src.displayName
                    : canInGame ? "Play the sound you hear in game now" : "No preview");
    }

    /**
     * With a pack, only that pack's first file for the sound is previewed, and the read is
     * deferred into the supplier. A pack that lists no files plays nothing and shows no message.
     */
    private void play(String id, PackSource src, String g) {
        if (src != null) {
            List<String> files = src.soundFiles(g);
            if (files.isEmpty()) return;
            String f = files.get(0);
            SoundPreview.play(id, () -> src.readSound(f));
        } else if (!SoundPreview.playInGame(id, SoundPaths.event(g))) {
            screen.toast("No preview for this sound", Theme.WARN);
        }
    }

    // ---------- inspector ----------

    private void inspector(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        int pad = 12, iw = w - pad * 2;

        if (selected == null || (!lib.soundIndex.containsKey(selected) && !profile.sounds.containsKey(selected))) {
            int yy = y + 22;
            yy += ui.emptyState(Icon.SPEAKER, "Select a sound",
                    "Press play to hear each pack's version, then pick the one you like. Press Apply to use it in game.",
                    x + w / 2, yy, iw) + 16;
            ui.section("Popular picks", x + pad, yy, iw);
            yy += 13;
            for (String t : new String[]{"Totem pop", "Explosion", "Player hurt", "Item / armor break"}) {
                ui.rect(x + pad + 1, yy + 3, 3, 3, Theme.accent());
                ui.text(t, x + pad + 9, yy, Theme.TEXT_2);
                yy += 12;
            }
            return;
        }

        String g = selected;
        String pick = profile.sounds.get(g);
        // Can be null when the profile has no base pack or the library no longer has it.
        PackSource base = lib.pack(profile.basePack);

        ui.pushClip(x, y, w, h);
        int yy = y + pad - inspectorScroll;

        // Header
        ui.round(x + pad, yy, 40, 40, 4, Theme.accentDim());
        ui.icon(Icon.SPEAKER, x + pad + 13, yy + 13, 2, Theme.accentText());
        int tx = x + pad + 48, tw = w - (tx - x) - pad;
        ui.textBold(ui.trimBold(SoundPaths.pretty(g), tw), tx, yy + 3, Theme.TEXT);
        ui.small(ui.trimSmall(g, tw), tx, yy + 15, Theme.MUTED);
        String using = sourceName(lib, profile, g);
        ui.round(tx, yy + 25, Math.min(tw, ui.width(ui.trim(using, tw - 8)) + 8), 13, 2, Theme.accentDim());
        ui.text(ui.trim(using, tw - 8), tx + 4, yy + 28, Theme.accentText());
        yy += 52;

        // Choose a pack
        ui.section("Choose a pack", x + pad, yy, iw); yy += 12;
        boolean baseHas = base != null && base.hasSound(g);
        // Default is active when there is no pick. Clicking it removes the pick, so the sound
        // falls back to the base pack, or to the game sound if the base lacks it.
        yy = sourceRow(ui, x + pad, yy, iw, "Default",
                baseHas ? base.displayName : "game sound", baseHas ? base : null, g, "src:default:" + g,
                pick == null, () -> { profile.sounds.remove(g); screen.markDirty(); });
        // Vanilla is only offered when the base pack has the sound; otherwise Default already
        // plays the game sound.
        if (baseHas)
            yy = sourceRow(ui, x + pad, yy, iw, "Vanilla", null, null, g, "src:vanilla:" + g,
                    Selection.VANILLA.equals(pick), () -> pickPack(profile, g, Selection.VANILLA));
        for (PackSource p : lib.soundSources(g)) {
            // The base pack is skipped here because the Default row already stands for it.
            if (p == base) continue;
            yy = sourceRow(ui, x + pad, yy, iw, p.displayName, null, p, g, "src:" + p.id + ":" + g,
                    p.id.equals(pick), () -> pickPack(profile, g, p.id));
        }
        yy += 10;

        // Apply the same pack to every sound it actually has, in one go.
        SoundCategory cat = SoundPaths.categorize(g);
        // When the sound fits no category, the whole bulk-apply section is left out.
        if (cat != null) {
            String label = cat.label.toLowerCase(Locale.ROOT);
            ui.section("All " + cat.label, x + pad, yy, iw); yy += 12;
            // Only a pick naming a real pack enables bulk apply. Having no pick, a Vanilla pick or
            // an unknown id all disable it.
            PackSource chosen = pick != null && !Selection.VANILLA.equals(pick) ? lib.pack(pick) : null;
            if (ui.button(x + pad, yy, iw, 18,
                    chosen != null ? "Use this pack for all " + label : "Pick a pack above first",
                    Icon.BOX, Ui.Style.SECONDARY, chosen != null, () -> {
                // Only sounds in this category that the chosen pack has get its id; the other
                // picks are left as they are. The toast reports how many sounds were set.
                int count = 0;
                for (String other : lib.soundsByCategory.get(cat))
                    if (chosen.hasSound(other)) { profile.sounds.put(other, chosen.id); count++; }
                screen.markDirty();
                screen.toast(count + " sounds now use " + chosen.displayName, Theme.GOOD);
            }) && chosen != null)
                ui.tooltip(List.of("Use this pack for all " + label,
                        "Every sound in this group that the pack has", "will come from it."));
            yy += 22;
        }

        // Reset is enabled only when a pick exists, and it does the same as clicking the Default
        // row.
        ui.button(x + pad, yy, iw, 18, "Reset this sound", Icon.UNDO, Ui.Style.DANGER,
                pick != null, () -> { profile.sounds.remove(g); screen.markDirty(); });
        yy += 22 + 6;

        int contentH = yy + inspectorScroll - y;
        ui.popClip();
        int max = Math.max(0, contentH - h);
        inspectorScroll = TexturesTab.clamp(inspectorScroll, 0, max);
        ui.scrollArea(x, y, w, h, amount -> inspectorScroll = TexturesTab.clamp(inspectorScroll - (int) (amount * 20.0), 0, max));
        ui.scrollbar(x + w - 5, y + 2, h - 4, contentH, inspectorScroll);
    }

    private int sourceRow(Ui ui, int x, int y, int w, String name, String sub, PackSource src, String g,
                          String id, boolean active, Runnable onClick) {
        int rh = 22;
        // An off-screen row still returns the advanced y, so the rows below it keep their
        // positions.
        if (!ui.visible(y, rh)) return y + rh + 3;
        // The row is narrowed by 22 px to leave room for its play button on the right.
        boolean hov = ui.hover(x, y, w - 22, rh);
        if (active) {
            ui.round(x, y, w - 22, rh, 3, Theme.accent());
            ui.round(x + 1, y + 1, w - 24, rh - 2, 2, Theme.accentDim());
        } else ui.round(x, y, w - 22, rh, 3, hov ? Theme.PANEL_3 : Theme.PANEL_2);
        // The active row reserves 14 px for the check mark.
        int tx = x + 7, tw = w - 22 - 7 - (active ? 14 : 4);
        String nm = ui.trim(name, tw);
        ui.text(nm, tx, y + 7, active ? Theme.TEXT : Theme.TEXT_2);
        if (sub != null) {
            int sx = tx + ui.width(nm) + 5;
            // The sub-label is drawn only when more than 10 px remain after the name.
            if (sx < tx + tw - 10) ui.small(ui.trimSmall(sub, tx + tw - sx), sx, y + 8, Theme.MUTED);
        }
        if (active) ui.icon(Icon.CHECK, x + w - 22 - 13, y + 8, Theme.accentText());
        if (hov && ui.width(name) > tw) ui.tooltip(name);
        ui.clickArea(x, y, w - 22, rh, onClick);
        // The Vanilla row has no play button because it has no pack to preview.
        if (!name.equals("Vanilla")) playButton(ui, x + w - 20, y + 1, 20, id, src, g);
        // The next row starts 25 px down: the 22-px row plus a 3-px gap.
        return y + rh + 3;
    }

    /**
     * Stores the pick without checking that the pack has the sound; effectivePack later falls back
     * to the base pack if it does not.
     */
    private void pickPack(Profile profile, String g, String packId) {
        profile.sounds.put(g, packId);
        screen.markDirty();
    }

    /** The pack a sound currently resolves to (or null = the game's sound): the pick, else the base pack. */
    private static PackSource effectivePack(PackLibrary.Snapshot lib, Profile profile, String g) {
        String pick = profile.sounds.get(g);
        // A Vanilla pick always resolves to the game sound, even when the base pack has this
        // sound.
        if (Selection.VANILLA.equals(pick)) return null;
        PackSource p = pick == null ? null : lib.pack(pick);
        // A pick whose pack is missing or lacks the sound falls through to the base pack. For
        // example, if pick "x" lacks g but the base has g, the base is returned.
        if (p != null && p.hasSound(g)) return p;
        PackSource base = lib.pack(profile.basePack);
        return base != null && base.hasSound(g) ? base : null;
    }

    /**
     * Gives the label shown in badges and tooltips; when no pack resolves, it reads "Game sound".
     */
    private static String sourceName(PackLibrary.Snapshot lib, Profile profile, String g) {
        PackSource p = effectivePack(lib, profile, g);
        return p == null ? "Game sound" : p.displayName;
    }
}
