/*
 * Draws a scrollable settings page of cards, laid out in one or two centered columns. Each control
 * writes straight into the shared TcConfig instance and saves it at once. The card helper draws a
 * frame and header and returns where content starts. render lays out Appearance and Behavior in
 * the first column, and Your mix, PacksMC and Shortcuts in the second. It then measures the total
 * content height to clamp the scroll offset, and export writes the applied mix to a zip.
 */
package com.ellavo.gui;

import com.ellavo.TcPaths;
import com.ellavo.EllaVoClient;
import com.ellavo.build.MixApplier;
import com.ellavo.build.MixBuilder;
import com.ellavo.config.TcConfig;

import java.nio.file.Path;
import java.util.List;

public class SettingsTab extends Tab {

    /**
     * Height of a card's header band; content starts HEADER + 8 pixels below the card's top.
     */
    private static final int HEADER = 28;
    /**
     * Inner horizontal padding of a card; controls are inset on both sides, so inner width is colW
     * - 2 * CP.
     */
    private static final int CP = 12;

    /**
     * Pixels scrolled down; subtracted from every card's top, and clamped each frame to the range
     * from 0 to content height minus visible height.
     */
    private int scroll;

    public SettingsTab(EllaVoScreen screen) {
        super(screen);
    }

    @Override public String title() { return "Settings"; }
    @Override public String subtitle() { return "Look, behavior and export"; }
    @Override public Icon icon() { return Icon.GEAR; }

    /** Draws a card frame + header bar, and returns the y where the card's content starts. */
    private static int card(Ui ui, int x, int y, int w, int h, Icon icon, String title) {
        ui.card(x, y, w, h, Theme.PANEL);
        ui.round(x + CP - 2, y + 8, 13, 13, 3, Theme.accentDim());
        ui.icon(icon, x + CP + 1, y + 11, Theme.accentText());
        ui.textBold(title, x + CP + 17, y + 11, Theme.TEXT);
        ui.hline(x + 1, y + HEADER - 2, w - 2, Theme.BORDER_SOFT);
        // A card drawn at y = 100 therefore puts its content at 136.
        return y + HEADER + 8;
    }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        TcConfig cfg = TcConfig.get();

        int pad = 14;
        int gap = 14;
        // Two columns appear only above 440 pixels, and each column is capped at 300; for w = 700,
        // (700 - 28 - 14) / 2 = 329 is cut to 300, total is 614 and c1 sits 43 pixels right of x.
        boolean twoCols = w > 440;
        int colW = twoCols ? (w - pad * 2 - gap) / 2 : w - pad * 2;
        colW = Math.min(colW, 300);
        int total = twoCols ? colW * 2 + gap : colW;
        int c1 = x + (w - total) / 2;
        int c2 = twoCols ? c1 + colW + gap : c1;
        int iw = colW - CP * 2;

        ui.pushClip(x, y, w, h);
        // Every card is placed relative to top, so subtracting scroll moves the whole page.
        int top = y + 14 - scroll;

        // ===== column 1 =====
        int yy = top;
        int cy = card(ui, c1, yy, colW, 238, Icon.SPARK, "Appearance");
        int ix = c1 + CP;

        // accent palette
        ui.small("Accent color", ix, cy, Theme.TEXT_2);
        int sx = ix + 2;
        for (int i = 0; i < Theme.ACCENTS.length; i++) {
            int col = Theme.ACCENTS[i];
            // Swatches stop once the next one would overflow the inner width, so a narrow column
            // shows fewer accents.
            if (sx + 14 > ix + iw) break;
            // Alpha is forced to opaque before comparing, so a stored accent without alpha bits
            // still matches its palette entry.
            boolean on = (cfg.accent | 0xFF000000) == col;
            ui.swatch(sx, cy + 12, 14, col, on, () -> { cfg.accent = col; cfg.save(); });
            if (ui.hover(sx, cy + 12, 14, 14)) ui.tooltip(Theme.ACCENT_NAMES[i]);
            sx += 20;
        }
        cy += 38;

        // background dim
        ui.slider(ix, cy, iw, "Background dim", cfg.backgroundAlpha, 60, 255,
                Math.round(cfg.backgroundAlpha / 2.55f) + "%",
                v -> cfg.backgroundAlpha = Math.round(v), cfg::save);
        // The slider above covers alpha 60 to 255 and shows it as a percent by dividing by 2.55,
        // so 60 reads 24% and 255 reads 100%.
        cy += 30;

        // texture size
        ui.small("Texture size", ix, cy, Theme.TEXT_2);
        String[] sizes = {"Small", "Medium", "Large"};
        int chx = ix;
        for (int i = 0; i < sizes.length; i++) {
            int idx = i;
            // chip returns its width, so chx advances by that width plus a 4-pixel gap; idx gives
            // the lambda its own copy of i.
            chx += 4 + ui.chip(chx, cy + 11, sizes[i], cfg.iconSize == i, () -> { cfg.iconSize = idx; cfg.save(); });
        }
        cy += 38;

        // toggle returns its height, and each row adds 8 pixels of spacing; the last toggle's
        // height is unused because the card height is fixed.
        cy += 8 + ui.toggle(ix, cy, iw, "Text shadows", "Drop shadow under all text", cfg.textShadow,
                v -> { cfg.textShadow = v; cfg.save(); });
        cy += 8 + ui.toggle(ix, cy, iw, "Show texture paths", "Shows folders like item/ and block/", cfg.showPaths,
                v -> { cfg.showPaths = v; cfg.save(); });
        ui.toggle(ix, cy, iw, "Compact sidebar", "Narrower group list in Textures", cfg.compactSidebar,
                v -> { cfg.compactSidebar = v; cfg.save(); });
        yy += 238 + gap;

        cy = card(ui, c1, yy, colW, 132, Icon.GEAR, "Behavior");
        cy += 8 + ui.toggle(ix, cy, iw, "Apply when closing", "Applies unapplied changes when you close",
                cfg.applyOnClose, v -> { cfg.applyOnClose = v; cfg.save(); });
        cy += 8 + ui.toggle(ix, cy, iw, "Offer Vanilla as a source", "Pick original textures even with a base pack",
                cfg.showVanillaSource, v -> { cfg.showVanillaSource = v; cfg.save(); });
        // This toggle also calls screen.rescan() after saving, so the packs are scanned again.
        ui.toggle(ix, cy, iw, "Hide old 1.8 GUI sheets", "They do nothing in 1.21 · rescans your packs",
                cfg.skipLegacyGui, v -> { cfg.skipLegacyGui = v; cfg.save(); screen.rescan(); });
        yy += 132 + gap;
        int col1End = yy;

        // ===== column 2 =====
        yy = twoCols ? top : col1End;
        int jx = c2 + CP;
        // Two side-by-side buttons share the inner width with a 6-pixel gap.
        int half = (iw - 6) / 2;

        // ---- Your mix ----
        boolean on = MixApplier.isEnabled();
        cy = card(ui, c2, yy, colW, 120, Icon.BOX, "Your mix");
        ui.round(jx, cy, iw, 26, 3, Theme.tintOf(on ? Theme.GOOD : Theme.FAINT));
        ui.glowDot(jx + 8, cy + 10, on ? Theme.GOOD : Theme.FAINT);
        ui.text(on ? "Ellavo Mix is on" : "Ellavo Mix is off", jx + 20, cy + 5, Theme.TEXT);
        ui.small(ui.trimSmall("Profile: " + screen.profile().name, iw - 26), jx + 20, cy + 16, Theme.MUTED);
        cy += 32;
        // Apply is enabled only while MixApplier is not busy, and Turn off only while the mix is
        // on.
        ui.button(jx, cy, half, 20, "Apply now", Icon.CHECK, Ui.Style.PRIMARY, !MixApplier.isBusy(), screen::applyNow);
        ui.button(jx + half + 6, cy, half, 20, "Turn off", Icon.POWER, Ui.Style.SECONDARY, on,
                () -> { MixApplier.disable(); screen.toast("Mix turned off", Theme.TEXT_2); });
        cy += 24;
        if (ui.button(jx, cy, half, 20, "Export .zip", Icon.DOWNLOAD, Ui.Style.SECONDARY, this::export))
            ui.tooltip(List.of("Export as .zip", "Saves your applied mix (with CREDITS.txt)", "to config/ellavo/exports."));
        ui.button(jx + half + 6, cy, half, 20, "Open folder", Icon.FOLDER, Ui.Style.GHOST, () -> screen.openFolder(TcPaths.resourcePacks()));
        yy += 120 + gap;

        // ---- PacksMC ----
        boolean key = cfg.hasApiKey();
        cy = card(ui, c2, yy, colW, 84, Icon.GLOBE, "PacksMC");
        ui.glowDot(jx + 1, cy + 2, key ? Theme.GOOD : Theme.FAINT);
        ui.text(key ? "Connected with an API key" : "Not connected yet", jx + 12, cy, key ? Theme.TEXT : Theme.MUTED);
        cy += 16;
        ui.button(jx, cy, half, 20, key ? "Remove key" : "Connect", key ? Icon.TRASH : Icon.KEY, Ui.Style.SECONDARY, () -> {
            // key is captured when the frame is drawn; with a key, the click clears both the
            // config and the screen's key field, otherwise it opens the Browse tab.
            if (key) { cfg.apiKey = ""; cfg.save(); screen.apiKeyField.method_1852(""); screen.toast("API key removed", Theme.TEXT_2); }
            else screen.switchTab(EllaVoScreen.TAB_BROWSE);
        });
        ui.button(jx + half + 6, cy, half, 20, "Open website", Icon.GLOBE, Ui.Style.GHOST, () -> screen.openUrl("https://packsmc.com"));
        yy += 84 + gap;

        // ---- Shortcuts ----
        String[][] keys = {
            {EllaVoClient.openKeyName(), "Open Ellavo"},
            {"Ctrl+S", "Apply your mix"},
            {"Ctrl+F", "Search"},
            {"1–7", "Switch tabs"},
            {"Esc", "Close"},
        };
        // Height grows with the rows: five rows give 28 + 8 + 90 + 6 = 132.
        int shortcutsH = HEADER + 8 + keys.length * 18 + 6;
        cy = card(ui, c2, yy, colW, shortcutsH, Icon.KEY, "Shortcuts");
        for (String[] k : keys) {
            ui.text(k[1], jx, cy + 3, Theme.TEXT_2);
            int kw = ui.kbdWidth(k[0]);
            // The key cap is right-aligned by subtracting its measured width.
            ui.kbd(jx + iw - kw, cy, k[0]);
            cy += 18;
        }
        yy += shortcutsH + 10;

        String ver = "Ellavo 1.1 · change keys in Options → Controls";
        ui.small(ver, c2 + (colW - ui.smallWidth(ver)) / 2, yy, Theme.FAINT);
        yy += 16;
        // Adding scroll back and subtracting y gives the unscrolled height of the taller column.
        int contentH = Math.max(col1End, yy) + scroll - y;

        ui.popClip();
        int max = Math.max(0, contentH - h);
        scroll = TexturesTab.clamp(scroll, 0, max);
        // Each wheel unit moves 20 pixels, and a positive amount scrolls toward the top.
        ui.scrollArea(x, y, w, h, amount -> scroll = TexturesTab.clamp(scroll - (int) (amount * 20.0), 0, max));
        ui.scrollbar(x + w - 6, y + 2, h - 4, contentH, scroll);
    }

    /**
     * The zip is named from the active profile; on success the exports folder opens, and on any
     * exception its message is shown as a warning toast.
     */
    private void export() {
        try {
            Path zip = MixBuilder.exportZip(screen.profile().name);
            screen.toast("Exported " + zip.getFileName(), Theme.GOOD);
            screen.openFolder(TcPaths.exports());
        } catch (Exception e) {
            screen.toast(e.getMessage(), Theme.WARN);
        }
    }
}
