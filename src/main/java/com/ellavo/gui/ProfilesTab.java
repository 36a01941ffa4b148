/*
 * Draws the profiles tab: a scrolling list of stored profiles on the left and a side panel for
 * creating, loading, renaming, clearing and deleting on the right. The row the user clicked is
 * tracked as focused, separately from the store's active profile, so one profile can be inspected
 * while another stays in use. Actions that touch the active profile call screen.markDirty(), and
 * create and load save the current active profile before switching. Names come from the screen's
 * shared profile text field, which create and rename empty afterwards.
 */
package com.ellavo.gui;

import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.profile.Profile;
import com.ellavo.profile.ProfileStore;

import java.util.List;
import java.util.Locale;

/** Profiles: several bundles of picks you can swap between. */
public class ProfilesTab extends Tab {

    /**
     * Profile shown in the side panel; it may differ from ProfileStore.active() and falls back to
     * it when missing.
     */
    private Profile focused;
    private int scroll;

    public ProfilesTab(EllaVoScreen screen) { super(screen); }

    @Override public String title() { return "Profiles"; }
    @Override public String subtitle() { return "Keep several mixes and swap between them"; }
    @Override public Icon icon() { return Icon.USER; }

    /**
     * Each time the tab is shown, focus returns to the profile in use.
     */
    @Override public void onShow() { focused = ProfileStore.active(); }

    @Override
    public void onEnter() {
        // Pressing Enter in the tab makes an empty profile from the typed name, like the Empty
        // button.
        create(false);
    }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        PackLibrary.Snapshot lib = PackLibrary.get();
        // The side panel takes a third of the width clamped to 190..250, e.g. w=900 gives 250 and
        // a 649px list.
        int cw = Math.max(190, Math.min(250, w / 3));
        int lw = w - cw - 1;
        int pad = 12;

        // Covers a focused profile that was deleted from the store or never set.
        if (focused == null || !ProfileStore.all().contains(focused)) focused = ProfileStore.active();

        // ---- profile list ----
        int count = ProfileStore.all().size();
        ui.textBold("Your profiles", x + pad, y + 13, Theme.TEXT);
        ui.badge(x + pad + ui.widthBold("Your profiles") + 6, y + 12, String.valueOf(count), Theme.TEXT_2, Theme.PANEL_3);
        ui.small("Each profile is a complete mix. Load one to swap your whole look.", x + pad, y + 26, Theme.MUTED);

        int listY = y + 40, listH = h - 40;
        ui.pushClip(x, listY, lw, listH);
        int yy = listY + 2 - scroll;
        // Rows are 38px plus a 5px gap; offscreen ones only advance yy so contentH below still
        // covers every profile.
        for (Profile p : ProfileStore.all()) {
            boolean active = p == ProfileStore.active();
            boolean sel = p == focused;
            int rx = x + pad, rw = lw - pad * 2 - 4, rh = 38;
            if (!ui.visible(yy, rh)) { yy += rh + 5; continue; }
            boolean hover = ui.hover(rx, yy, rw, rh);
            // The highlight follows focus, not activity; the active profile is marked by the
            // ACTIVE badge instead.
            if (sel) {
                ui.round(rx - 1, yy - 1, rw + 2, rh + 2, 4, Theme.withAlpha(Theme.accent(), 40));
                ui.round(rx, yy, rw, rh, 3, Theme.accent());
                ui.round(rx + 1, yy + 1, rw - 2, rh - 2, 2, Theme.PANEL_3);
            } else {
                ui.round(rx, yy, rw, rh, 3, hover ? Theme.FAINT : Theme.BORDER_SOFT);
                ui.round(rx + 1, yy + 1, rw - 2, rh - 2, 2, hover ? Theme.PANEL_2 : Theme.PANEL);
            }

            // avatar
            avatar(ui, rx + 7, yy + 7, 24, p.name);

            int tx = rx + 7 + 32;
            // name with an ACTIVE badge
            int badgeW = active ? ui.badgeWidth("ACTIVE") + 12 : 0;
            // The name's width leaves room for the avatar column and, on the active row, the badge
            // plus 12px.
            ui.text(ui.trim(p.name, rw - (tx - rx) - badgeW - 8), tx, yy + 9, Theme.TEXT);
            PackSource base = lib.pack(p.basePack);
            // Counts pluralize only at exactly one, e.g. "1 texture · 0 sounds · base: Vanilla".
            String stats = p.selections.size() + (p.selections.size() == 1 ? " texture" : " textures")
                    + " · " + p.sounds.size() + (p.sounds.size() == 1 ? " sound" : " sounds")
                    + " · base: " + (base == null ? "Vanilla" : base.displayName);
            ui.small(ui.trimSmall(stats, rw - (tx - rx) - 10), tx, yy + 23, Theme.MUTED);
            if (active) ui.badge(rx + rw - badgeW + 2, yy + 8, "ACTIVE", Theme.GOOD, Theme.tintOf(Theme.GOOD));

            // Clicking a row only focuses it; loading is a separate button.
            ui.clickArea(rx, yy, rw, rh, () -> focused = p);
            yy += rh + 5;
        }
        // Unlike the pack list, no bottom margin is added before computing maxScroll.
        int contentH = (yy + scroll) - listY;
        ui.popClip();
        int maxScroll = Math.max(0, contentH - listH);
        scroll = TexturesTab.clamp(scroll, 0, maxScroll);
        ui.scrollArea(x, listY, lw, listH, a -> scroll = TexturesTab.clamp(scroll - (int) (a * 24), 0, maxScroll));
        ui.scrollbar(x + lw - 6, listY + 2, listH - 4, contentH, scroll);

        // ---- editor side panel ----
        ui.vline(x + lw, y, h, Theme.BORDER);
        side(ui, x + lw + 1, y, cw, h);
    }

    private static void avatar(Ui ui, int x, int y, int size, String name) {
        // Color comes from the lowercased name's hash, so names differing only in case share a
        // color; floorMod keeps the index non-negative.
        int color = Theme.ACCENTS[Math.floorMod(name.toLowerCase(Locale.ROOT).hashCode(), Theme.ACCENTS.length - 1)];
        ui.roundGradient(x, y, size, size, 4, Theme.mix(color, 0xFFFFFFFF, 0.15f), Theme.mix(color, 0xFF000000, 0.25f));
        // Empty names show "?" so substring never runs on an empty string.
        String ini = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        ui.textBold(ini, x + (size - ui.widthBold(ini)) / 2 + 1, y + (size - 8) / 2, 0xFFFFFFFF);
    }

    private void side(Ui ui, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        int pad = 12, iw = w - pad * 2;
        int yy = y + 12;

        // ---- new profile ----
        ui.section("New profile", x + pad, yy, iw);
        yy += 14;
        screen.inputBox(ui, screen.profileField, x + pad, yy, iw, 20);
        yy += 26;
        // Two buttons share the row with a 6px gap, e.g. iw=226 gives two 110px buttons.
        int half = (iw - 6) / 2;
        if (ui.button(x + pad, yy, half, 18, "Empty", Icon.PLUS, Ui.Style.SECONDARY, () -> create(false))) {
            ui.tooltip(List.of("New empty profile", "Starts from plain Vanilla."));
        }
        if (ui.button(x + pad + half + 6, yy, half, 18, "Duplicate", Icon.COPY, Ui.Style.SECONDARY, () -> create(true))) {
            ui.tooltip(List.of("Duplicate current", "Copies everything from the active profile."));
        }
        yy += 32;

        if (focused != null) {
            boolean active = focused == ProfileStore.active();
            ui.section("Selected", x + pad, yy, iw);
            yy += 14;
            avatar(ui, x + pad, yy, 20, focused.name);
            ui.textBold(ui.trimBold(focused.name, iw - 28), x + pad + 27, yy + 2, Theme.TEXT);
            ui.small(active ? "In use right now" : "Not in use", x + pad + 27, yy + 13,
                    active ? Theme.GOOD : Theme.MUTED);
            yy += 28;

            // Disabled for the profile already active, whose label then reads "Currently active".
            ui.button(x + pad, yy, iw, 20, active ? "Currently active" : "Load this profile",
                    active ? Icon.CHECK : Icon.PLAY, Ui.Style.PRIMARY, !active, () -> {
                        ProfileStore.saveActive();    // don't lose unsaved work on the old one
                        ProfileStore.setActive(focused);
                        screen.markDirty();
                        screen.toast("Loaded \"" + focused.name + "\" · press Apply to use it", Theme.GOOD);
                    });
            yy += 24;

            // Rename reads the box at the top of the panel, so say what it will do.
            String newName = screen.profileField.method_1882().trim();
            // The label previews the typed name and the button is enabled only when it is
            // non-empty and not already taken.
            boolean canRename = !newName.isEmpty() && !ProfileStore.exists(newName);
            String renameLabel = canRename ? "Rename to \"" + newName + "\"" : "Rename";
            if (ui.button(x + pad, yy, iw, 18, renameLabel, Ui.Style.SECONDARY, canRename, () -> rename(newName))
                    && !canRename) {
                ui.tooltip(List.of("Rename", "Type a new name in the box above first."));
            }
            yy += 22;

            // Enabled only when there is something to clear; the recolor reset runs regardless.
            if (ui.button(x + pad, yy, iw, 18, "Clear all picks", Icon.UNDO, Ui.Style.DANGER,
                    !focused.selections.isEmpty() || !focused.sounds.isEmpty() || focused.basePack != null, () -> {
                        focused.selections.clear();
                        focused.sounds.clear();
                        focused.basePack = null;
                        focused.baseAdjust.reset();
                        // The focused profile is saved directly since it may not be the active
                        // one.
                        ProfileStore.save(focused);
                        // Only the active profile affects the applied result, so only it marks the
                        // screen dirty.
                        if (focused == ProfileStore.active()) screen.markDirty();
                        screen.toast("Cleared \"" + focused.name + "\"", Theme.WARN);
                    })) {
                ui.tooltip(List.of("Clear all picks", "Removes every custom texture and the base pack."));
            }
            yy += 22;

            // Deleting the last profile is blocked so the store always keeps an active one.
            boolean canDelete = ProfileStore.all().size() > 1;
            if (ui.button(x + pad, yy, iw, 18, "Delete profile", Icon.TRASH, Ui.Style.DANGER, canDelete, () -> {
                        // Name and active flag are captured before deletion because focused is
                        // replaced right after.
                        String deletedName = focused.name;
                        boolean wasActive = focused == ProfileStore.active();
                        ProfileStore.delete(focused);
                        focused = ProfileStore.active();
                        if (wasActive) screen.markDirty();
                        screen.toast("Deleted \"" + deletedName + "\"", Theme.WARN);
                    }) && !canDelete) {
                ui.tooltip(List.of("Delete profile", "You need at least one profile."));
            }
        }
    }

    private void create(boolean withCurrent) {
        String name = screen.profileField.method_1882().trim();
        // A blank field gives "Mix " plus one more than the current count, e.g. "Mix 3" with two
        // profiles; a clash stops creation with a toast.
        if (name.isEmpty()) name = "Mix " + (ProfileStore.all().size() + 1);
        if (ProfileStore.exists(name)) {
            screen.toast("There's already a profile called \"" + name + "\"", Theme.WARN);
            return;
        }
        ProfileStore.saveActive();               // save the current profile, then fork from it
        // Duplicate seeds the new profile from the active one; either way the new profile becomes
        // active and focused.
        Profile p = ProfileStore.create(name, withCurrent ? ProfileStore.active() : null);
        ProfileStore.setActive(p);
        focused = p;
        screen.profileField.method_1852("");
        screen.markDirty();
        screen.toast("Created \"" + name + "\"", Theme.GOOD);
    }

    /** Renames by creating a copy under the new name and deleting the old profile. */
    private void rename(String newName) {
        // The copy is made before the old profile is deleted so its picks are still there to copy.
        Profile p = focused;
        boolean wasActive = p == ProfileStore.active();
        Profile copy = ProfileStore.create(newName, p);
        ProfileStore.delete(p);
        // Activity moves to the copy only if the old profile was the active one.
        if (wasActive) ProfileStore.setActive(copy);
        focused = copy;
        screen.profileField.method_1852("");
        screen.toast("Renamed to \"" + newName + "\"", Theme.GOOD);
    }
}
