/*
 * Draws the pack library tab: a toolbar of import, rescan and folder buttons, origin filter chips
 * with a status line, a scrolling list of pack rows, and a side panel for the chosen base pack
 * with recolor sliders. Each render call reads a fresh PackLibrary snapshot and the screen's
 * profile, then lays the list and the panel out side by side. Picking a row writes the pack id
 * into profile.basePack, and so do the slider callbacks and the remove button, each followed by
 * screen.markDirty(). The per-pack texture-count label is cached so it is built only once for each
 * PackSource.
 */
package com.ellavo.gui;

import com.ellavo.TcPaths;
import com.ellavo.image.ImageOps;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.profile.Adjust;
import com.ellavo.profile.Profile;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The pack library plus the base-pack picker, with recoloring of the base. */
public class PacksTab extends Tab {

    /**
     * Pixel offset of the pack list, clamped every frame to 0..maxScroll once the content height
     * is known.
     */
    private int scroll;
    /**
     * Also indexes the chip arrays in render; clicking a chip sets it and resets scroll to 0 so
     * the shorter list starts at its top.
     */
    private int originFilter; // 0 all, 1 resourcepacks, 2 imported
    /**
     * Texture-count labels keyed by PackSource; weak keys let entries go once a pack object is no
     * longer referenced elsewhere.
     */
    private final Map<PackSource, String> metaCache = new WeakHashMap<>();

    public PacksTab(EllaVoScreen screen) { super(screen); }

    @Override public String title() { return "Packs"; }
    @Override public String subtitle() { return "Your library and base pack"; }
    @Override public Icon icon() { return Icon.BOX; }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        PackLibrary.Snapshot lib = PackLibrary.get();
        Profile profile = screen.profile();

        // Side panel width is a quarter of the tab clamped to 180..230, e.g. w=800 gives 200 and
        // leaves 599 for the list after the 1px divider.
        int cw = Math.max(180, Math.min(230, w / 4));
        int lw = w - cw - 1;
        int pad = 12;

        // ---- toolbar ----
        int bx = x + pad, by = y + 9;
        // btn returns the drawn width, so adding it plus a gap advances bx to where the next
        // button starts.
        bx += 6 + btn(ui, bx, by, "Import downloads", Icon.DOWNLOAD, Ui.Style.PRIMARY, screen::importDownloads,
                List.of("Import from Downloads", "Copies new resource-pack zips from your", "Downloads folder into your library."));
        bx += 6 + btn(ui, bx, by, PackLibrary.isScanning() ? "Scanning…" : "Rescan", Icon.REFRESH, Ui.Style.SECONDARY, screen::rescan,
                List.of("Rescan", "Looks for new or changed packs."));
        // The two folder buttons appear only when more than 200px of toolbar remain, so they never
        // overlap the list's right edge.
        if (x + lw - pad - bx > 200) {
            bx += 4 + btn(ui, bx, by, "Library folder", Icon.FOLDER, Ui.Style.GHOST, () -> screen.openFolder(TcPaths.library()),
                    List.of("Open library folder", "You can drop pack zips in here by hand."));
            btn(ui, bx, by, "resourcepacks", Icon.FOLDER, Ui.Style.GHOST, () -> screen.openFolder(TcPaths.resourcePacks()),
                    List.of("Open resourcepacks folder", "Packs here show up automatically."));
        }

        // ---- filter chips ----
        int rp = 0, lb = 0;
        // Any origin other than "resourcepacks" counts as imported, which matches the filter tests
        // below.
        for (PackSource p : lib.packs) { if (p.origin.equals("resourcepacks")) rp++; else lb++; }
        String[] names = {"All " + lib.packs.size(), "Resource packs " + rp, "Imported " + lb};
        String[] tips = {"Every pack Ellavo found", "Packs in the folder the game loads resource packs from",
                "Packs you imported from Downloads"};
        int fx = x + pad, fy = y + 36;
        for (int i = 0; i < names.length; i++) {
            int idx = i;
            int cwd = ui.chipWidth(names[i]);
            // Chips that would pass the list's right padding are dropped, along with all later
            // ones, on narrow widths.
            if (fx + cwd > x + lw - pad) break;
            // The tooltip title strips the trailing count, e.g. "Resource packs 3" becomes
            // "Resource packs".
            if (ui.hover(fx, fy, cwd, 15)) ui.tooltip(List.of(names[i].replaceAll(" \\d+$", ""), tips[i]));
            fx += 4 + ui.chip(fx, fy, names[i], originFilter == i, () -> { originFilter = idx; scroll = 0; });
        }
        String status = PackLibrary.status();
        // The status text is right-aligned in whatever space the chips leave, and is skipped when
        // 40px or less remain.
        int stW = x + lw - pad - fx - 8;
        if (stW > 40) {
            status = ui.trimSmall(status, stW);
            ui.small(status, x + lw - pad - ui.smallWidth(status), fy + 4,
                    PackLibrary.isScanning() ? Theme.accentText() : Theme.MUTED);
        }

        // ---- pack list ----
        int listY = y + 58, listH = h - 58;
        ui.hline(x, listY - 3, lw, Theme.BORDER_SOFT);
        ui.pushClip(x, listY, lw, listH);
        // Rows start 2px below the clip top and move up by the scroll offset.
        int yy = listY + 2 - scroll;
        int rowH = 40;

        if (originFilter == 0) {
            // The Vanilla row shows only under the All filter and counts as the base when no id is
            // set or the library lookup for it returns null.
            yy = row(ui, x + pad, yy, lw - pad * 2 - 4, rowH, null, "Vanilla",
                    "Plain Minecraft textures · your picks go on top", "", false,
                    profile.basePack == null || lib.pack(profile.basePack) == null,
                    () -> setBase(profile, null));
        }
        for (PackSource p : lib.packs) {
            if (originFilter == 1 && !p.origin.equals("resourcepacks")) continue;
            if (originFilter == 2 && p.origin.equals("resourcepacks")) continue;
            // Rows wholly outside the clip still advance yy, so later rows keep their positions
            // and the content height counts them, but meta is not computed for them.
            if (yy + rowH < listY || yy > listY + listH) { yy += rowH + 5; continue; }
            String meta = meta(p);
            yy = row(ui, x + pad, yy, lw - pad * 2 - 4, rowH, p, p.displayName,
                    p.description.isEmpty() ? (p.origin.equals("library") ? "In your Ellavo library" : "In your resourcepacks folder")
                            : p.description,
                    meta, p.legacy, p.id.equals(profile.basePack), () -> setBase(profile, p.id));
        }
        // The empty state waits until scanning ends so it doesn't flash during the first scan.
        if (lib.packs.isEmpty() && !PackLibrary.isScanning()) {
            yy += 14;
            ui.emptyState(Icon.DOWNLOAD, "No packs yet",
                    "Download a pack from PacksMC (or anywhere) and press Import downloads.", x + lw / 2, yy, Math.min(260, lw - 40));
            yy += 90;
        }

        // Undoing the scroll shift gives the full height, e.g. ten rows of 40+5 end at
        // listY+452-scroll, so contentH is 456 and a 300px list allows 156px of scroll.
        int contentH = (yy + scroll) - listY + 4;
        ui.popClip();
        int maxScroll = Math.max(0, contentH - listH);
        // Clamping after measuring keeps the offset valid when filtering or a rescan shortens the
        // list.
        scroll = TexturesTab.clamp(scroll, 0, maxScroll);
        // Wheel amounts are scaled by 24px; subtracting means a positive amount moves the list up.
        ui.scrollArea(x, listY, lw, listH, a -> scroll = TexturesTab.clamp(scroll - (int) (a * 24), 0, maxScroll));
        ui.scrollbar(x + lw - 6, listY + 2, listH - 4, contentH, scroll);

        // ---- base-pack panel ----
        ui.vline(x + lw, y, h, Theme.BORDER);
        basePanel(ui, lib, profile, x + lw + 1, y, cw, h);
    }

    /**
     * Formats with grouping, e.g. 1234 becomes "1,234 textures"; textureCount is called only on a
     * cache miss.
     */
    private String meta(PackSource p) {
        return metaCache.computeIfAbsent(p, key ->
                String.format("%,d textures", key.textureCount()));
    }

    /**
     * A tooltip is shown only when ui.button returns true and a tip was given.
     */
    private int btn(Ui ui, int x, int y, String label, Icon icon, Ui.Style style, Runnable onClick, List<String> tip) {
        int w = ui.buttonWidth(label, icon);
        if (ui.button(x, y, w, 20, label, icon, style, true, onClick) && tip != null) ui.tooltip(tip);
        return w;
    }

    /**
     * Draws one pack row with icon, name, badges, description and a base button, and returns the y
     * for the next row (bottom plus a 5px gap).
     */
    private int row(Ui ui, int x, int y, int w, int h, PackSource p, String name, String desc, String meta,
                    boolean legacy, boolean isBase, Runnable makeBase) {
        boolean hover = ui.hover(x, y, w, h);
        // The base row gets a faint accent glow, an accent border and a dim accent fill; other
        // rows change border and fill on hover.
        if (isBase) {
            ui.round(x - 1, y - 1, w + 2, h + 2, 4, Theme.withAlpha(Theme.accent(), 40));
            ui.round(x, y, w, h, 3, Theme.accent());
            ui.round(x + 1, y + 1, w - 2, h - 2, 2, Theme.accentDim());
        } else {
            ui.round(x, y, w, h, 3, hover ? Theme.FAINT : Theme.BORDER_SOFT);
            ui.round(x + 1, y + 1, w - 2, h - 2, 2, hover ? Theme.PANEL_2 : Theme.PANEL);
        }

        // icon (checkered so transparent PNGs read)
        int ic = h - 12;
        // The checker backdrop lets transparent parts of an icon show; with no icon bytes, a 14px
        // logo is centered in the ic-sized square (28px for 40px rows).
        ui.round(x + 6, y + 6, ic, ic, 2, Theme.CHECKER_B);
        ui.checker(x + 7, y + 7, ic - 2, ic - 2, 4);
        if (p != null && p.iconPng != null) ui.image(icon(p), x + 6, y + 6, ic, ic, false);
        else ui.logo(x + 6 + ic / 2 - 7, y + 6 + ic / 2 - 7, 14);

        int tx = x + ic + 14;
        int btnW = 80;
        // Text stops 14px left of the 80px button column.
        int textRight = x + w - btnW - 14;

        // badges: origin + 1.8
        int metaW = meta.isEmpty() ? 0 : ui.smallWidth(meta) + 10;
        String origin = p == null ? null : (p.origin.equals("resourcepacks") ? "Resource pack" : "Imported");
        // The origin badge appears only if over 160px would still be left for the name; its width
        // then joins metaW so the name trims before it.
        if (origin != null && textRight - tx - metaW > 160) {
            int ow = ui.badgeWidth(origin);
            boolean rp = p.origin.equals("resourcepacks");
            ui.badge(textRight - metaW - ow, y + 8, origin, rp ? Theme.accentText() : Theme.TEXT_2,
                    rp ? Theme.withAlpha(Theme.accent(), 45) : Theme.PANEL_3);
            metaW += ow + 6;
        }
        // 34px is reserved after the name for the "1.8" badge on legacy packs.
        int nameMax = textRight - tx - metaW - (legacy ? 34 : 0);
        String nm = ui.trim(name, nameMax);
        ui.text(nm, tx, y + 9, Theme.TEXT);
        if (legacy) {
            int nw = tx + ui.width(nm) + 6;
            ui.badge(nw, y + 7, "1.8", Theme.WARN, Theme.tintOf(Theme.WARN));
        }
        ui.small(ui.trimSmall(desc, textRight - tx), tx, y + 23, Theme.MUTED);
        if (!meta.isEmpty()) ui.small(meta, textRight - ui.smallWidth(meta), y + 10, Theme.TEXT_2);

        // use-as-base button
        int bx = x + w - btnW - 7, by = y + (h - 18) / 2;
        if (isBase) {
            ui.roundGradient(bx, by, btnW, 18, 2, Theme.accentTop(), Theme.accentBottom());
            String t = "Base pack";
            // ww is the check icon plus gap plus text, used to center both; the text starts 11px
            // after the icon's x.
            int ww = 11 + ui.width(t);
            ui.icon(Icon.CHECK, bx + (btnW - ww) / 2, by + 5, Theme.onAccent());
            ui.text(t, bx + (btnW - ww) / 2 + 7 + 4, by + 5, Theme.onAccent());
        } else {
            ui.button(bx, by, btnW, 18, "Use as base", Ui.Style.SECONDARY, makeBase);
        }

        // The legacy tooltip shows only while the pointer is left of the button column.
        if (hover && legacy && ui.mx < bx)
            ui.tooltip(List.of(name, "Made for Minecraft 1.8. Its textures are converted;", "old models and GUI sheets are skipped."));
        return y + h + 5;
    }

    /**
     * Every base change goes through here so the screen is told the profile changed.
     */
    private void setBase(Profile profile, String id) {
        profile.basePack = id;
        screen.markDirty();
    }

    // ---- base pack side panel ----

    private void basePanel(Ui ui, PackLibrary.Snapshot lib, Profile profile, int x, int y, int w, int h) {
        ui.rect(x, y, w, h, Theme.PANEL);
        int pad = 12, iw = w - pad * 2;
        int yy = y + 12;

        ui.section("Base pack", x + pad, yy, iw);
        yy += 14;

        // base is null both when no id is set and when the id is not found in the snapshot, so the
        // panel then reads as Vanilla.
        PackSource base = lib.pack(profile.basePack);
        int ch = 58;
        ui.card(x + pad, yy, iw, ch, Theme.PANEL_2);
        int ic = 40;
        ui.checker(x + pad + 9, yy + 9, ic, ic, 5);
        if (base != null && base.iconPng != null) ui.image(icon(base), x + pad + 9, yy + 9, ic, ic, false);
        else ui.logo(x + pad + 21, yy + 21, 16);
        int tx = x + pad + ic + 17;
        int tw = x + pad + iw - tx - 8;
        ui.textBold(ui.trimBold(base == null ? "Vanilla" : base.displayName, tw), tx, yy + 15, Theme.TEXT);
        ui.small(base == null ? "No base pack chosen" : String.format("%,d textures", base.textureCount()), tx, yy + 29, Theme.MUTED);
        yy += ch + 10;

        yy += ui.smallParagraph("Every texture you haven't picked yourself comes from the base pack.",
                x + pad, yy, iw, Theme.MUTED) + 12;

        // Recolor controls are shown only with a base pack; they edit profile.baseAdjust in place,
        // rounding slider values, and mark the screen dirty on each change.
        if (base != null) {
            Adjust a = profile.baseAdjust;
            ui.section("Recolor the base", x + pad, yy, iw);
            yy += 13;
            Runnable live = screen::markDirty;
            ui.slider(x + pad, yy, iw, "Hue", a.hue, -180, 180, TexturesTab.signed(a.hue) + "°", v -> { a.hue = Math.round(v); screen.markDirty(); }, live);
            yy += 24;
            ui.slider(x + pad, yy, iw, "Saturation", a.saturation, -100, 100, TexturesTab.signed(a.saturation) + "%", v -> { a.saturation = Math.round(v); screen.markDirty(); }, live);
            yy += 24;
            ui.slider(x + pad, yy, iw, "Brightness", a.brightness, -100, 100, TexturesTab.signed(a.brightness) + "%", v -> { a.brightness = Math.round(v); screen.markDirty(); }, live);
            yy += 24;
            ui.slider(x + pad, yy, iw, "Contrast", a.contrast, -100, 100, TexturesTab.signed(a.contrast) + "%", v -> { a.contrast = Math.round(v); screen.markDirty(); }, live);
            yy += 30;
            // Enabled only when some adjustment differs from its default.
            ui.button(x + pad, yy, iw, 18, "Reset colors", Icon.UNDO, Ui.Style.SECONDARY, !a.isDefault(), () -> { a.reset(); screen.markDirty(); });
            yy += 22;
            ui.button(x + pad, yy, iw, 18, "Remove base pack", Icon.TRASH, Ui.Style.DANGER, () -> setBase(profile, null));
        } else {
            ui.smallParagraph("Pick \"Use as base\" on any pack to fill in everything you haven't customized.",
                    x + pad, yy, iw, Theme.FAINT);
        }
    }

    /**
     * Decoded icons are cached under "icon:" plus the pack id and fitted to 64x64; when
     * ImageOps.decode returns null the supplier yields null.
     */
    static TextureCache.Tex icon(PackSource p) {
        byte[] png = p.iconPng;
        return TextureCache.get("icon:" + p.id, () -> {
            BufferedImage img = ImageOps.decode(png);
            return img == null ? null : ImageOps.fit(img, 64, 64);
        });
    }
}
