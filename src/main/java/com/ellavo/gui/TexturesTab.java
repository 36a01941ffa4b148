/*
 * Draws the texture workspace as three columns: a category sidebar with a base-pack card, a
 * scrolling grid of texture keys filtered by category and search text, and an inspector for the
 * selected key. Each frame, render fetches the current library snapshot and profile and passes
 * both down to every panel. Clicks, swatches and slider drags change the profile's selections
 * through pick, edit or direct writes, and each change calls screen.markDirty. The tab keeps its
 * category, selected key, three scroll offsets and last filter result between frames. The static
 * helpers decide which pack and which adjustments apply to a key, and texture builds cached
 * previews from that choice.
 */
package com.ellavo.gui;

import com.ellavo.build.VanillaAssets;
import com.ellavo.config.TcConfig;
import com.ellavo.image.ImageOps;
import com.ellavo.library.Category;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.library.TexturePaths;
import com.ellavo.profile.Adjust;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The core workspace: browse every texture and choose where it comes from. */
public class TexturesTab extends Tab {
    /**
     * Preview edge lengths in pixels, indexed by the configured icon size clamped to 0..2; each
     * grid cell adds 10 px of padding to the chosen size.
     */
    private static final int[] ICON_SIZES = {18, 26, 36};

    /**
     * Group shown in the grid; CUSTOMIZED lists the profile's selection keys instead of a library
     * list.
     */
    private Category category = Category.ALL;
    /**
     * Key shown in the inspector, or null for the placeholder; it is kept even if the key later
     * leaves the library, and the inspector then decides whether to show it.
     */
    private String selected;
    /**
     * Pixel scroll offsets for the grid, inspector and sidebar; each is re-clamped against its
     * content height when drawn.
     */
    private int gridScroll;
    private int inspectorScroll;
    private int sideScroll;

    /**
     * Result of the last filter call, reused while filterSig matches the signature built from the
     * current inputs.
     */
    private List<String> filtered = List.of();
    private String filterSig = "";

    public TexturesTab(EllaVoScreen screen) {
        super(screen);
    }

    @Override
    public String title() {
        return "Textures";
    }

    @Override
    public String subtitle() {
        return "Pick each texture and tune its colors";
    }

    @Override
    public Icon icon() {
        return Icon.GRID;
    }

    @Override
    public void onEnter() {
        // Only the grid scroll resets on entry; the category, the selection and the other scroll
        // offsets carry over.
        gridScroll = 0;
    }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        PackLibrary.Snapshot lib = PackLibrary.get();
        Profile profile = screen.profile();

        // Inspector width is a quarter of the tab clamped to 176..220, e.g. w=800 gives 200 and
        // w=600 gives 176.
        int sideW = TcConfig.get().compactSidebar ? 96 : 124;
        int inspW = Math.max(176, Math.min(220, w / 4));

        sidebar(ui, lib, profile, x, y, sideW, h);
        ui.vline(x + sideW, y, h, Theme.BORDER);
        int cx = x + sideW + 1;
        // The centre column loses two extra pixels for the 1 px dividers on each side.
        int cw = w - sideW - inspW - 2;
        center(ui, lib, profile, cx, y, cw, h);
        ui.vline(x + w - inspW - 1, y, h, Theme.BORDER);
        inspector(ui, lib, profile, x + w - inspW, y, inspW, h);
    }

    private void sidebar(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        int baseCardH = 50;
        // The category list stops above the 50 px base card plus its margins, so the card is never
        // scrolled away.
        int listH = h - baseCardH - 12;

        ui.pushClip(x, y, w, listH);
        int yy = y + 11 - sideScroll;
        ui.section("Library", x + 10, yy, w - 20);
        yy += 13;
        for (Category c : Category.values()) {
            // CUSTOMIZED counts profile selections, the others count library keys; empty groups
            // are hidden except ALL and CUSTOMIZED, which always show.
            int count = c == Category.CUSTOMIZED ? profile.selections.size() : lib.byCategory.get(c).size();
            if (count == 0 && c != Category.ALL && c != Category.CUSTOMIZED) continue;
            boolean active = c == category;
            int rx = x + 5, rw = w - 10, rh = 17;
            boolean hov = ui.hover(rx, yy, rw, rh);
            if (active) {
                ui.round(rx, yy, rw, rh, 3, Theme.accentDim());
                ui.round(rx, yy + 4, 2, rh - 8, 1, Theme.accent());
            } else if (hov) {
                ui.round(rx, yy, rw, rh, 3, Theme.PANEL_2);
            }
            String cnt = compact(count);
            boolean highlight = c == Category.CUSTOMIZED && count > 0;
            int bw = ui.badgeWidth(cnt);
            ui.text(ui.trim(c.label, rw - bw - 16), rx + 8, yy + 5,
                    active ? Theme.TEXT : hov ? Theme.TEXT : Theme.TEXT_2);
            ui.badge(rx + rw - bw - 4, yy + 3, cnt,
                    highlight || active ? Theme.accentText() : Theme.MUTED,
                    highlight || active ? Theme.withAlpha(Theme.accent(), 50) : Theme.PANEL_3);
            Category cc = c;
            // Grid scroll resets because the new group may be far shorter than the old one.
            ui.clickArea(rx, yy, rw, rh, () -> {
                category = cc;
                gridScroll = 0;
            });
            yy += rh + 1;
        }
        // Adding sideScroll back gives the full list height regardless of the current offset, plus
        // a 6 px bottom margin.
        int contentH = yy + sideScroll - y + 6;
        ui.popClip();
        // One wheel unit moves 18 px, and a positive amount scrolls up; the upper bound is zero
        // when the list fits.
        ui.scrollArea(x, y, w, listH, amount -> sideScroll = clamp(sideScroll - (int) (amount * 18), 0, Math.max(0, contentH - listH)));
        // Re-clamped every frame because the list can shrink when categories empty out.
        sideScroll = clamp(sideScroll, 0, Math.max(0, contentH - listH));
        ui.scrollbar(x + w - 4, y + 2, listH - 4, contentH, sideScroll);

        // Base pack card, always visible.
        int bx = x + 6, by = y + h - baseCardH - 6, bw = w - 12;
        boolean hov = ui.hover(bx, by, bw, baseCardH);
        ui.card(bx, by, bw, baseCardH, hov ? Theme.PANEL_3 : Theme.PANEL_2);
        ui.label("Base pack", bx + 7, by + 7);
        // A null base pack is shown as Vanilla with the logo in place of a pack icon.
        PackSource base = lib.pack(profile.basePack);
        int ic = 16;
        ui.checker(bx + 7, by + 17, ic, ic, 4);
        if (base != null && base.iconPng != null) {
            ui.image(PacksTab.icon(base), bx + 7, by + 17, ic, ic, false);
        } else {
            ui.logo(bx + 9, by + 19, 12);
        }
        ui.text(ui.trim(base == null ? "Vanilla" : base.displayName, bw - ic - 20), bx + ic + 12, by + 21,
                base == null ? Theme.TEXT_2 : Theme.TEXT);
        ui.small("Change", bx + 7, by + 38, hov ? Theme.accentText() : Theme.MUTED);
        ui.icon(Icon.ARROW_RIGHT, bx + 9 + ui.smallWidth("Change"), by + 37, hov ? Theme.accentText() : Theme.FAINT);
        if (hov) ui.tooltip(List.of("Base pack", "Fills every texture you haven't picked.", "Click to change it in Packs."));
        ui.clickArea(bx, by, bw, baseCardH, () -> screen.switchTab(EllaVoScreen.TAB_PACKS));
    }

    private void center(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        int pad = 10;
        List<String> keys = filter(lib, profile);
        // The count uses locale digit grouping, e.g. 1234 keys gives "1,234 textures" and a single
        // key gives "1 texture".
        String countText = String.format("%,d", keys.size()) + (keys.size() == 1 ? " texture" : " textures");
        int countW = ui.width(countText) + 12;
        // Search width is clamped to 80..260 so the category label and count keep room to its
        // right.
        int searchW = Math.max(80, Math.min(260, w - pad * 2 - countW - 90));
        screen.inputBox(ui, screen.searchField, x + pad, y + 8, searchW, 20);

        // The label gets whatever width lies between the search box (plus 12 px) and the
        // right-aligned count.
        ui.textBold(ui.trimBold(category.label, x + w - pad - countW - (x + pad + searchW + 12)),
                x + pad + searchW + 12, y + 14, Theme.TEXT);
        ui.textRight(countText, x + w - pad, y + 14, Theme.MUTED);

        int gy = y + 36;
        int gh = h - 40;
        int gx = x + pad;
        int gw = w - pad * 2 - 4;
        ui.hline(x, y + 35, w, Theme.BORDER_SOFT);

        // With no packs at all the library empty state wins, whatever the filter returned.
        if (lib.packs.isEmpty()) {
            emptyState(ui, x, gy, w, gh);
            return;
        }
        if (keys.isEmpty()) {
            // The query is trimmed but not lowercased here, so the message echoes what the user
            // typed.
            String q = screen.searchField.method_1882().trim();
            if (category == Category.CUSTOMIZED && q.isEmpty()) {
                ui.emptyState(Icon.SPARK, "Nothing customized yet",
                        "Click any texture, then pick a pack for it or tweak its colors.",
                        x + w / 2, gy + Math.max(10, gh / 2 - 50), Math.min(240, w - 30));
            } else {
                ui.emptyState(Icon.SEARCH, "No matches", "Nothing here matches \"" + q + "\". Try a shorter search or another group.",
                        x + w / 2, gy + Math.max(10, gh / 2 - 50), Math.min(240, w - 30));
            }
            return;
        }

        int icon = ICON_SIZES[clamp(TcConfig.get().iconSize, 0, 2)];
        int cell = icon + 10;
        int gap = 4;
        // Example: gw=300 with icon 26 gives cell 36 and step 40, so cols=(300+4)/40=7 and
        // used=276, and the grid shifts right by 12 to centre it.
        int cols = Math.max(1, (gw + gap) / (cell + gap));
        // Rows round up, so 50 keys in 7 columns give 8 rows and contentH=8*40+6=326.
        int rows = (keys.size() + cols - 1) / cols;
        int contentH = rows * (cell + gap) + 6;
        gridScroll = clamp(gridScroll, 0, Math.max(0, contentH - gh));
        int used = cols * (cell + gap) - gap;
        gx += (gw - used) / 2;

        ui.pushClip(x, gy, w, gh);
        // Only rows overlapping the viewport are drawn: first is floor(scroll/step) and last is
        // capped at rows-1.
        int first = gridScroll / (cell + gap);
        int last = Math.min(rows - 1, (gridScroll + gh) / (cell + gap));
        for (int r = first; r <= last; r++) {
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                // The last row may be partial, so indices past the list end stop the row.
                if (i >= keys.size()) break;
                String key = keys.get(i);
                int cx = gx + c * (cell + gap);
                // The extra 4 px keeps the top row off the divider line.
                int cy = gy + 4 + r * (cell + gap) - gridScroll;
                cell(ui, lib, profile, key, cx, cy, cell, icon);
            }
        }
        ui.popClip();
        // maxScroll and step are copied into locals so the wheel lambda uses this frame's values;
        // one wheel unit moves one row.
        int maxScroll = Math.max(0, contentH - gh);
        int step = cell + gap;
        ui.scrollArea(x, gy, w, gh, amount -> gridScroll = clamp(gridScroll - (int) (amount * step), 0, maxScroll));
        ui.scrollbar(x + w - 6, gy + 2, gh - 4, contentH, gridScroll);
    }

    private void cell(Ui ui, PackLibrary.Snapshot lib, Profile profile, String key, int x, int y, int size, int icon) {
        boolean sel = key.equals(selected);
        boolean hov = ui.hover(x, y, size, size);
        // A non-null selection means the profile has its own entry for this key, which the corner
        // marker reflects.
        Selection s = profile.get(key);

        if (sel) {
            ui.round(x - 2, y - 2, size + 4, size + 4, 4, Theme.withAlpha(Theme.accent(), 50));
            ui.round(x, y, size, size, 3, Theme.accent());
            ui.round(x + 1, y + 1, size - 2, size - 2, 2, Theme.accentDim());
        } else if (hov) {
            ui.round(x, y, size, size, 3, Theme.FAINT);
            ui.round(x + 1, y + 1, size - 2, size - 2, 2, Theme.PANEL_3);
        } else {
            ui.round(x, y, size, size, 3, Theme.PANEL_2);
        }

        // The preview uses the effective source and adjustments, so it matches what the mix would
        // produce.
        String src = effectiveSource(key, profile, lib);
        ui.image(texture(src, key, effectiveAdjust(key, profile, lib, src), lib), x + 5, y + 5, icon, icon, true);

        if (s != null) {
            // Little marker that this texture has its own selection.
            ui.round(x + size - 7, y + 2, 5, 5, 1, Theme.PANEL);
            ui.round(x + size - 6, y + 3, 3, 3, 1, Theme.accent());
        }
        if (hov) {
            List<String> tip = new ArrayList<>();
            tip.add(TexturePaths.pretty(key));
            if (TcConfig.get().showPaths) tip.add(TexturePaths.folder(key));
            // Counts every library pack that provides this key.
            int n = lib.sources(key).size();
            tip.add("Found in " + n + (n == 1 ? " pack" : " packs"));
            if (s != null && s.pack != null) tip.add("Using: " + sourceName(s.pack, lib));
            ui.tooltip(tip);
        }
        // Selecting a new key restarts the inspector at the top.
        ui.clickArea(x, y, size, size, () -> {
            selected = key;
            inspectorScroll = 0;
        });
    }

    private void emptyState(Ui ui, int x, int y, int w, int h) {
        // While a scan is running, a waiting message replaces the import and browse buttons.
        if (PackLibrary.isScanning()) {
            ui.emptyState(Icon.REFRESH, "Scanning your packs…", "This only takes a moment.", x + w / 2, y + Math.max(10, h / 2 - 40), Math.min(240, w - 30));
            return;
        }
        // The card is at most 300 px wide; the two buttons each get (cw-26)/2 with 10 px side
        // margins and a 6 px gap, placed below the height that emptyState returns.
        int cw = Math.min(300, w - 20);
        int cx = x + (w - cw) / 2;
        int cy = y + Math.max(10, h / 2 - 80);
        int used = ui.emptyState(Icon.BOX, "Your library is empty",
                "Download packs from PacksMC, then import them here. Packs in your resourcepacks folder show up automatically.",
                x + w / 2, cy, cw - 20);
        int by = cy + used + 12;
        int bw = (cw - 26) / 2;
        ui.button(cx + 10, by, bw, 20, "Browse PacksMC", Icon.GLOBE, Ui.Style.PRIMARY, () -> screen.switchTab(EllaVoScreen.TAB_BROWSE));
        ui.button(cx + 16 + bw, by, bw, 20, "Import downloads", Icon.DOWNLOAD, Ui.Style.SECONDARY, screen::importDownloads);
    }

    private List<String> filter(PackLibrary.Snapshot lib, Profile profile) {
        // The query is compared in lowercase with Locale.ROOT so matching does not depend on the
        // user's locale.
        String q = screen.searchField.method_1882().trim().toLowerCase(Locale.ROOT);
        // The signature changes when the snapshot object, the category or the query changes, and
        // for CUSTOMIZED also when the selection key set or the profile object changes.
        String sig = System.identityHashCode(lib) + "|" + category + "|" + q + "|"
                + (category == Category.CUSTOMIZED ? "" + profile.selections.keySet().hashCode() + System.identityHashCode(profile) : "");
        if (sig.equals(filterSig)) return filtered;
        // CUSTOMIZED copies the key set into a list; other groups iterate the library's list,
        // which this loop only reads.
        List<String> source = category == Category.CUSTOMIZED
                ? new ArrayList<>(profile.selections.keySet())
                : lib.byCategory.get(category);
        List<String> out = new ArrayList<>();
        // Spaces become underscores for raw key matching, so "oak log" matches a key containing
        // "oak_log"; the prettified name is matched with the original query, and an empty query
        // keeps every key.
        String qq = q.replace(' ', '_');
        for (String k : source) {
            if (!q.isEmpty() && !k.contains(qq) && !TexturePaths.pretty(k).toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(k);
        }
        filtered = out;
        filterSig = sig;
        return out;
    }

    // ==================== Inspector ====================

    private void inspector(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        int pad = 12;
        int iw = w - pad * 2;

        // The placeholder shows when nothing is selected, or when the key is neither in the
        // library index nor in the profile.
        if (selected == null || (!lib.index.containsKey(selected) && profile.get(selected) == null)) {
            int yy = y + 22;
            yy += ui.emptyState(Icon.GRID, "Select a texture",
                    "Choose which pack it comes from and fine-tune its colors. Press Apply to see it in game.",
                    x + w / 2, yy, iw) + 18;
            ui.section("Shortcuts", x + pad, yy, iw);
            yy += 14;
            String[][] tips = {{"Ctrl+S", "Apply your mix"}, {"Ctrl+F", "Search textures"}, {"1–7", "Switch tabs"}};
            for (String[] t : tips) {
                int kw = ui.kbd(x + pad, yy, t[0]);
                ui.text(ui.trim(t[1], iw - kw - 8), x + pad + kw + 7, yy + 3, Theme.TEXT_2);
                yy += 17;
            }
            yy += 6;
            ui.smallParagraph("Tip: Profiles let you keep several mixes and swap between them in one click.",
                    x + pad, yy, iw, Theme.MUTED);
            return;
        }

        String key = selected;
        Selection sel = profile.get(key);
        PackSource base = lib.pack(profile.basePack);
        String src = effectiveSource(key, profile, lib);

        // The whole inspector scrolls as one body.
        ui.pushClip(x, y, w, h);
        // The whole inspector body is laid out from this running y, shifted by the scroll offset.
        int yy = y + pad - inspectorScroll;

        // Title block.
        int pv = 64;
        ui.shadow(x + pad, yy, pv, pv);
        ui.round(x + pad - 1, yy - 1, pv + 2, pv + 2, 3, Theme.BORDER);
        ui.checker(x + pad, yy, pv, pv, 8);
        // The 64 px preview is inset 4 px inside its checkerboard frame.
        ui.image(texture(src, key, effectiveAdjust(key, profile, lib, src), lib), x + pad + 4, yy + 4, pv - 8, pv - 8, true);
        int tx = x + pad + pv + 9;
        int tw = w - (tx - x) - pad;
        ui.textBold(ui.trimBold(TexturePaths.pretty(key), tw), tx, yy + 2, Theme.TEXT);
        if (TcConfig.get().showPaths) {
            ui.small(ui.trimSmall(TexturePaths.folder(key), tw), tx, yy + 14, Theme.MUTED);
        }
        ui.label("Using", tx, yy + 27, Theme.FAINT);
        String srcName = ui.trim(sourceName(src, lib), tw - 8);
        ui.round(tx, yy + 36, Math.min(tw, ui.width(srcName) + 8), 13, 2, Theme.accentDim());
        ui.text(srcName, tx + 4, yy + 39, Theme.accentText());
        int n = lib.sources(key).size();
        ui.small("Found in " + n + (n == 1 ? " pack" : " packs"), tx, yy + 54, Theme.MUTED);
        yy += pv + 14;

        // The source picker.
        ui.section("Choose a pack", x + pad, yy, iw);
        yy += 12;
        boolean isDefault = sel == null || sel.pack == null;
        // The Default row previews the base pack only if it has the key, else vanilla; it is
        // active when there is no entry or the entry has no pack, and clicking clears the pack but
        // keeps the colour adjustments.
        yy = sourceRow(ui, lib, x + pad, yy, iw, "Default",
                base == null ? "Vanilla" : base.displayName,
                base == null || base.has(key) ? (base == null ? Selection.VANILLA : base.id) : Selection.VANILLA,
                key, isDefault, () -> {
            Selection s = profile.get(key);
            if (s != null) s.pack = null;
            profile.cleanup();
            screen.markDirty();
        });
        // A separate Vanilla row appears only when a base pack exists and the config allows it;
        // with no base pack, Default already means vanilla.
        if (base != null && TcConfig.get().showVanillaSource) {
            yy = sourceRow(ui, lib, x + pad, yy, iw, "Vanilla", null, Selection.VANILLA, key,
                    sel != null && Selection.VANILLA.equals(sel.pack), () -> pick(profile, key, Selection.VANILLA));
        }
        for (PackSource p : lib.sources(key)) {
            // The base pack is skipped here because the Default row already stands for it.
            if (base != null && p == base) continue;
            yy = sourceRow(ui, lib, x + pad, yy, iw, p.displayName, null, p.id, key,
                    sel != null && p.id.equals(sel.pack), () -> pick(profile, key, p.id));
        }

        // Colors.
        yy += 10;
        // Without an entry, a fresh Adjust is used only for display; edits go through edit, which
        // creates the entry.
        Adjust adj = sel == null ? new Adjust() : sel.adjust;
        // The section line is 40 px shorter when the Reset link sits beside it.
        ui.section("Colors", x + pad, yy, adj.isDefault() ? iw : iw - 40);
        if (!adj.isDefault()) {
            int rw = ui.smallWidth("Reset") + 12;
            boolean rh = ui.hover(x + w - pad - rw, yy - 3, rw, 11);
            ui.icon(Icon.UNDO, x + w - pad - rw, yy - 2, rh ? Theme.TEXT : Theme.accentText());
            ui.small("Reset", x + w - pad - rw + 10, yy, rh ? Theme.TEXT : Theme.accentText());
            ui.clickArea(x + w - pad - rw, yy - 3, rw, 11, () -> {
                Selection s = profile.get(key);
                if (s != null) s.adjust.reset();
                profile.cleanup();
                screen.markDirty();
            });
        }
        yy += 13;
        // Given to every slider alongside its per-value setter, so cleanup and markDirty run from
        // the slider's finishing callback.
        Runnable done = () -> {
            profile.cleanup();
            screen.markDirty();
        };
        // Each setter rounds the slider value and writes it into the key's entry through edit; hue
        // spans -180..180, opacity and tint strength 0..100, and the rest -100..100.
        ui.slider(x + pad, yy, iw, "Hue", adj.hue, -180, 180, signed(adj.hue) + "°", v -> edit(profile, key).hue = Math.round(v), done);
        yy += 24;
        ui.slider(x + pad, yy, iw, "Saturation", adj.saturation, -100, 100, signed(adj.saturation) + "%", v -> edit(profile, key).saturation = Math.round(v), done);
        yy += 24;
        ui.slider(x + pad, yy, iw, "Brightness", adj.brightness, -100, 100, signed(adj.brightness) + "%", v -> edit(profile, key).brightness = Math.round(v), done);
        yy += 24;
        ui.slider(x + pad, yy, iw, "Contrast", adj.contrast, -100, 100, signed(adj.contrast) + "%", v -> edit(profile, key).contrast = Math.round(v), done);
        yy += 24;
        ui.slider(x + pad, yy, iw, "Opacity", adj.opacity, 0, 100, fmt(adj.opacity) + "%", v -> edit(profile, key).opacity = Math.round(v), done);
        yy += 28;

        // Tint.
        ui.small("Tint", x + pad, yy, Theme.TEXT_2);
        yy += 11;
        int sw = 11, sg = 5;
        int sx = x + pad + 1;
        for (int c : Theme.TINTS) {
            // Swatches stop once the next one would cross the right padding, so narrow inspectors
            // show fewer tints.
            if (sx + sw > x + w - pad) break;
            // A swatch shows as chosen only when tint strength is above zero and the RGB parts
            // match, ignoring alpha.
            boolean on = adj.tintStrength > 0 && (adj.tint & 0xFFFFFF) == (c & 0xFFFFFF);
            ui.swatch(sx, yy, sw, c, on, () -> {
                Adjust e = edit(profile, key);
                e.tint = c;
                // Choosing a tint while its strength is zero sets it to 60 so the tint becomes
                // visible.
                if (e.tintStrength == 0) e.tintStrength = 60;
                screen.markDirty();
            });
            sx += sw + sg;
        }
        yy += sw + 8;
        ui.slider(x + pad, yy, iw, "Tint strength", adj.tintStrength, 0, 100, fmt(adj.tintStrength) + "%", v -> edit(profile, key).tintStrength = Math.round(v), done);
        yy += 30;

        // Apply to the whole group.
        Category cat = TexturePaths.categorize(key);
        String group = cat.label.toLowerCase(Locale.ROOT);
        ui.section("All " + cat.label, x + pad, yy, iw);
        yy += 12;
        // The group button is enabled only for an explicit pick that is not vanilla and whose pack
        // is still in the library.
        boolean realPack = sel != null && sel.pack != null && !Selection.VANILLA.equals(sel.pack) && lib.pack(sel.pack) != null;
        // The tooltip shows only when ui.button returns true and the button is enabled.
        if (ui.button(x + pad, yy, iw, 18, realPack ? "Use this pack for all " + group : "Pick a pack above first",
                Icon.BOX, Ui.Style.SECONDARY, realPack, () -> {
            PackSource pack = lib.pack(sel.pack);
            int count = 0;
            // Only keys the chosen pack provides are reassigned; the other keys and all colour
            // adjustments stay as they were.
            for (String k : lib.byCategory.get(cat)) {
                if (pack.has(k)) {
                    profile.getOrCreate(k).pack = pack.id;
                    count++;
                }
            }
            screen.markDirty();
            screen.toast(count + " textures now use " + pack.displayName, Theme.GOOD);
        }) && realPack) {
            ui.tooltip(List.of("Use this pack for all " + group, "Every texture in this group that the pack has", "will come from it."));
        }
        yy += 22;
        // Every key in the group gets an entry holding its own adjs.copy() result, so the toast
        // count equals the group size; the button is enabled only when the colours differ from
        // defaults.
        ui.button(x + pad, yy, iw, 18, "Copy colors to all " + group, Icon.COPY, Ui.Style.SECONDARY, !adj.isDefault(), () -> {
            int count = 0;
            for (String k : lib.byCategory.get(cat)) {
                profile.getOrCreate(k).adjust = adj.copy();
                count++;
            }
            screen.markDirty();
            screen.toast("Colors copied to " + count + " textures", Theme.GOOD);
        });
        yy += 22;
        // Removes the whole entry, pack choice and colours together; enabled only when an entry
        // exists.
        ui.button(x + pad, yy, iw, 18, "Reset this texture", Icon.UNDO, Ui.Style.DANGER, sel != null, () -> {
            profile.selections.remove(key);
            screen.markDirty();
            screen.toast("Reset " + TexturePaths.pretty(key), Theme.TEXT_2);
        });
        yy += 28;

        // Total body height, measured the same way as the sidebar, then used to clamp the scroll.
        int contentH = yy + inspectorScroll - y;
        ui.popClip();
        int maxScroll = Math.max(0, contentH - h);
        inspectorScroll = clamp(inspectorScroll, 0, maxScroll);
        ui.scrollArea(x, y, w, h, amount -> inspectorScroll = clamp(inspectorScroll - (int) (amount * 20), 0, maxScroll));
        ui.scrollbar(x + w - 5, y + 2, h - 4, contentH, inspectorScroll);
    }

    private int sourceRow(Ui ui, PackLibrary.Snapshot lib, int x, int y, int w, String name, String sub,
                          String src, String key, boolean active, Runnable onClick) {
        int rh = 22;
        // Off-screen rows skip drawing but still advance by the same 25 px, so the layout does not
        // change with scroll.
        if (!ui.visible(y, rh)) return y + rh + 3;
        boolean hov = ui.hover(x, y, w, rh);
        if (active) {
            ui.round(x, y, w, rh, 3, Theme.accent());
            ui.round(x + 1, y + 1, w - 2, rh - 2, 2, Theme.accentDim());
        } else if (hov) {
            ui.round(x, y, w, rh, 3, Theme.PANEL_3);
        } else {
            ui.round(x, y, w, rh, 3, Theme.PANEL_2);
        }
        ui.round(x + 3, y + 3, 16, 16, 1, Theme.CHECKER_B);
        // Rows preview the raw source texture with no adjustments.
        ui.image(texture(src, key, null, lib), x + 3, y + 3, 16, 16, true);
        int tx = x + 25;
        // Active rows reserve 16 px on the right for the check mark.
        int tw = w - 25 - (active ? 16 : 6);
        if (sub != null) {
            String nm = ui.trim(name, tw);
            ui.text(nm, tx, y + 7, active ? Theme.TEXT : Theme.TEXT_2);
            int sx = tx + ui.width(nm) + 5;
            // The subtitle is drawn only if at least 10 px remain after the name.
            if (sx < tx + tw - 10) ui.small(ui.trimSmall(sub, tx + tw - sx), sx, y + 8, Theme.MUTED);
        } else {
            ui.text(ui.trim(name, tw), tx, y + 7, active ? Theme.TEXT : Theme.TEXT_2);
        }
        if (active) ui.icon(Icon.CHECK, x + w - 13, y + 8, Theme.accentText());
        if (hov && sub == null && ui.width(name) > tw) ui.tooltip(name);
        if (hov && sub != null) ui.tooltip(List.of("Default", "Uses your base pack: " + sub));
        ui.clickArea(x, y, w, rh, onClick);
        return y + rh + 3;
    }

    /**
     * Creates the entry if missing and sets its pack, leaving any adjustments in place.
     */
    private void pick(Profile profile, String key, String packId) {
        profile.getOrCreate(key).pack = packId;
        screen.markDirty();
    }

    /**
     * Marks dirty on every call, so each slider move flags the profile before the setter writes.
     */
    private Adjust edit(Profile profile, String key) {
        screen.markDirty();
        return profile.getOrCreate(key).adjust;
    }

    // ==================== Source resolution ====================

    /** The pack a texture actually comes from: explicit pick, base pack, or vanilla. */
    static String effectiveSource(String key, Profile p, PackLibrary.Snapshot lib) {
        Selection s = p.get(key);
        // An explicit pick counts only if it is vanilla or its pack is still loaded; a pick of a
        // removed pack falls through to the base pack, then to vanilla.
        if (s != null && s.pack != null && (Selection.VANILLA.equals(s.pack) || lib.pack(s.pack) != null)) return s.pack;
        PackSource base = lib.pack(p.basePack);
        if (base != null && base.has(key)) return base.id;
        return Selection.VANILLA;
    }

    /** The adjustments that effectively apply to {@code key}. */
    static Adjust effectiveAdjust(String key, Profile p, PackLibrary.Snapshot lib, String src) {
        Selection s = p.get(key);
        // The entry's adjustments apply if it picks a pack or has non-default colours; otherwise,
        // if the source is the base pack (no entry, base has the key), the base adjustments apply,
        // and any other case returns null for none.
        if (s != null && (s.pack != null || !s.adjust.isDefault())) return s.adjust;
        if (src.equals(p.basePack)) return p.baseAdjust;
        return null;
    }

    static String sourceName(String src, PackLibrary.Snapshot lib) {
        if (Selection.VANILLA.equals(src)) return "Vanilla";
        PackSource p = lib.pack(src);
        return p == null ? "Missing pack" : p.displayName;
    }

    /** A decoded and cached texture for a source + key + adjustment. */
    static TextureCache.Tex texture(String src, String key, Adjust adj, PackLibrary.Snapshot lib) {
        boolean plain = adj == null || adj.isDefault();
        // slot names the source and key; the cache key adds "d" for unadjusted previews or
        // adj.key() for adjusted ones.
        String slot = "pk:" + src + "|" + key;
        String ck = slot + "|" + (plain ? "d" : adj.key());
        // The loader works on the Adjust returned by adj.copy() at call time rather than on adj
        // itself.
        Adjust copy = plain ? null : adj.copy();
        return TextureCache.get(ck, slot, () -> {
            byte[] bytes;
            if (Selection.VANILLA.equals(src)) {
                bytes = VanillaAssets.read(key);
                // If the vanilla assets lack the key, the first library pack that returns bytes
                // for it is used instead.
                if (bytes == null) for (PackSource ps : lib.sources(key)) { bytes = ps.readTexture(key); if (bytes != null) break; }
            } else {
                PackSource p = lib.pack(src);
                bytes = p == null ? null : p.readTexture(key);
            }
            BufferedImage img = ImageOps.decode(bytes);
            // An undecodable or missing image makes the loader return null.
            if (img == null) return null;
            // Only the first frame is kept, redrawn onto a new ARGB image so later changes touch
            // that image and not the decoded one.
            img = ImageOps.toArgb(copyOf(ImageOps.firstFrame(img)));
            // Cap preview size at 128px.
            if (img.getWidth() > 128 || img.getHeight() > 128) img = ImageOps.fit(img, 128, 128);
            ImageOps.apply(img, copy);
            return img;
        });
    }

    /**
     * Draws src onto a new TYPE_INT_ARGB image of the same size.
     */
    private static BufferedImage copyOf(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        out.getGraphics().drawImage(src, 0, 0, null);
        return out;
    }

    // ==================== Helpers ====================

    static String fmt(float v) {
        // Rounds to the nearest integer, e.g. 49.6 gives "50".
        return String.valueOf(Math.round(v));
    }

    /**
     * Positive values get a plus sign: 12.4 gives "+12", -3 gives "-3", 0 gives "0".
     */
    static String signed(float v) {
        int r = Math.round(v);
        return r > 0 ? "+" + r : String.valueOf(r);
    }

    /**
     * Examples: 999 gives "999", 1234 gives "1.2k", 12345 gives "12k", 1500000 gives "1.5M"; the
     * decimal separator follows the default locale.
     */
    static String compact(long n) {
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        if (n >= 10_000) return String.format("%.0fk", n / 1000.0);
        if (n >= 1000) return String.format("%.1fk", n / 1000.0);
        return String.valueOf(n);
    }

    /**
     * Checks min first, so if min exceeds max the result is min; callers pass max(0, ...) as the
     * upper bound, keeping min no greater than max.
     */
    static int clamp(int v, int min, int max) {
        return v < min ? min : v > max ? max : v;
    }
}
