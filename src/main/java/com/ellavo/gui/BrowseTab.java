/*
 * Shows the pack catalog from PacksMcApi inside the screen. While the config holds no key that
 * looks valid, it renders an onboarding card whose Connect step saves the key and checks it with
 * me(). Once a key is set, it renders a search row, sort and size chips, and a scrollable grid of
 * cards. All state lives in static fields, so it persists across tab instances. search() starts an
 * async listing, and its answer is applied through class_310.method_1551().execute. Clicking a
 * card opens the pack's download URL and shows a banner that leads to importing.
 */
package com.ellavo.gui;

import com.ellavo.config.TcConfig;
import com.ellavo.image.ImageOps;
import com.ellavo.packsmc.PackEntry;
import com.ellavo.packsmc.PacksMcApi;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

import net.minecraft.class_310;

/**
 * PacksMC catalog. The public API needs a key, so this tab first walks the
 * user through getting one. Downloads intentionally open the pack page in a
 * browser (creator attribution), and the user imports the zip afterwards.
 */
public class BrowseTab extends Tab {

    /**
     * Each pair is {value stored in browseSort and sent to listPacks, chip label}.
     */
    private static final String[][] SORTS = {
            {"downloads", "Popular"}, {"likes", "Most liked"}, {"recent", "Newest"}};
    /**
     * The empty string means no filter and is shown as the "Any" chip.
     */
    private static final String[] RESOLUTIONS = {"", "16x", "32x", "64x", "128x"};

    private static final List<PackEntry> results = new ArrayList<>();
    /**
     * Next-page token from the last answer; null before any page, after a fresh search, or when no
     * further page exists.
     */
    private static String cursor;
    /**
     * True while a listing or key check is pending; disables the Load more and Connect buttons.
     */
    private static boolean loading;
    /** Counts searches, so only the latest one's answer is shown. */
    private static int request;
    /**
     * When set, replaces the grid with an error state; cleared by each new search or key attempt.
     */
    private static String error;
    private static String opened;   // name of the pack last opened in the browser, shown in the hint banner
    /**
     * Name returned by me() on a successful connect; stays null otherwise.
     */
    private static String account;
    /**
     * Separates "not searched yet" from "searched, nothing found", and stops onShow from searching
     * again.
     */
    private static boolean searched;
    /**
     * Pixel offset into the grid, clamped every frame in grid().
     */
    private static int scroll;

    public BrowseTab(EllaVoScreen screen) { super(screen); }

    @Override public String title() { return "Browse"; }
    @Override public String subtitle() { return "Find new packs on PacksMC"; }
    @Override public Icon icon() { return Icon.GLOBE; }

    @Override
    public void onShow() {
        // Auto-search happens only on the first visit with a key; later visits keep the earlier
        // results.
        if (TcConfig.get().hasApiKey() && !searched && !loading) {
            search(false);
        }
    }

    /** Enter key: connects while no key is set, otherwise searches. */
    @Override
    public void onEnter() {
        if (!TcConfig.get().hasApiKey()) {
            saveKey();  // same as the Connect button
        } else {
            search(false);
        }
    }

    /**
     * With more=false it restarts from the first page; with more=true it appends the page after
     * cursor. Each call bumps request, and the callback drops any answer whose number is no longer
     * current. For example, if search A gets req 1 and search B then gets req 2, A's answer is
     * ignored and B's is shown.
     */
    private void search(boolean more) {
        TcConfig cfg = TcConfig.get();
        loading = true;
        error = null;
        searched = true;
        // A fresh search must not reuse the old cursor or scroll offset.
        if (!more) { scroll = 0; cursor = null; }
        String q = screen.browseField.method_1882();
        int req = ++request;
        PacksMcApi.listPacks(q, cfg.browseSort, cfg.browseResolution, more ? cursor : null, 48)
                .whenComplete((page, err) -> class_310.method_1551().execute(() -> {
                    if (req != request) return; // a later search replaced this one
                    loading = false;
                    if (err != null) {
                        // Async failures arrive wrapped, so the cause is unwrapped to get a
                        // meaningful message.
                        Throwable t = err instanceof CompletionException && err.getCause() != null
                                ? err.getCause() : err;
                        // API errors show their own message; anything else, such as a network
                        // failure, shows a generic text naming the exception class.
                        error = t instanceof PacksMcApi.ApiException
                                ? t.getMessage() : "Couldn't reach PacksMC (" + t.getClass().getSimpleName() + ")";
                        return;
                    }
                    // A fresh search replaces the list, while load-more appends to it.
                    if (!more) results.clear();
                    results.addAll(page.packs());
                    // A null cursor here hides the Load more button in grid().
                    cursor = page.nextCursor();
                }));
    }

    /**
     * The key is saved before it is verified, so hasApiKey() turns true and render already shows
     * the main view in its loading state. If me() fails, the key is blanked and saved again, which
     * brings back onboarding with the error. On success, it shows a toast and runs the first
     * search.
     */
    private void saveKey() {
        String key = screen.apiKeyField.method_1882().trim();
        if (!key.startsWith("pmc_")) {
            error = "That doesn't look right. Keys start with pmc_";
            return;
        }
        TcConfig cfg = TcConfig.get();
        cfg.apiKey = key;
        cfg.save();
        error = null;
        loading = true;
        PacksMcApi.me().whenComplete((name, err) -> class_310.method_1551().execute(() -> {
            loading = false;
            if (err != null) {
                Throwable t = err instanceof CompletionException && err.getCause() != null
                        ? err.getCause() : err;
                // Unlike search(), any failure's message is shown as is.
                error = t.getMessage();
                cfg.apiKey = "";
                cfg.save();
                return;
            }
            account = name;
            // A null name just leaves out the " as ..." part.
            screen.toast("Connected to PacksMC" + (name == null ? "" : " as " + name), Theme.GOOD);
            search(false);
        }));
    }

    @Override
    public void render(Ui ui, int x, int y, int w, int h) {
        if (!TcConfig.get().hasApiKey()) {
            onboarding(ui, x, y, w, h);
            return;
        }
        TcConfig cfg = TcConfig.get();
        int pad = 12;

        // Search row: [search box] [Search] ........ [Import downloads]
        int importW = ui.buttonWidth("Import downloads", Icon.DOWNLOAD);
        // Leaves room for the import button and about 80px for Search and spacing, clamped to
        // 100..280. With w=600 and importW=120: 600-24-120-80=376, which is capped to 280.
        int searchW = Math.max(100, Math.min(280, w - pad * 2 - importW - 80));
        screen.inputBox(ui, screen.browseField, x + pad, y + 9, searchW, 20);
        ui.button(x + pad + searchW + 6, y + 9, 60, 20, "Search", Ui.Style.SECONDARY, () -> search(false));
        if (ui.button(x + w - pad - importW, y + 9, importW, 20, "Import downloads",
                Icon.DOWNLOAD, Ui.Style.PRIMARY, screen::importDownloads)) {
            ui.tooltip(List.of("Import downloads",
                    "Downloaded a pack from PacksMC? This copies",
                    "it from Downloads into your library."));
        }

        // Sort + resolution chips
        int cx = x + pad, cy = y + 36;
        ui.label("Sort", cx, cy + 4, Theme.FAINT);
        cx += ui.labelWidth("Sort") + 6;
        for (String[] s : SORTS) {
            boolean on = s[0].equals(cfg.browseSort);
            // chip returns its width, so cx moves by that width plus a 4px gap. A click stores the
            // sort, saves the config and restarts the search.
            cx += 4 + ui.chip(cx, cy, s[1], on, () -> {
                cfg.browseSort = s[0];
                cfg.save();
                search(false);
            });
        }
        cx += 8;
        ui.vline(cx, cy + 2, 11, Theme.BORDER);
        cx += 10;
        // The "Size" label is drawn only if it fits before the right padding.
        if (cx + ui.labelWidth("Size") + 6 < x + w - pad) {
            ui.label("Size", cx, cy + 4, Theme.FAINT);
            cx += ui.labelWidth("Size") + 6;
        }
        for (String r : RESOLUTIONS) {
            String label = r.isEmpty() ? "Any" : r;
            // The first chip that would overflow the right edge stops the loop, so narrower
            // windows drop the largest sizes.
            if (cx + ui.chipWidth(label) > x + w - pad) break;
            // A null resolution counts as "" so the "Any" chip still lights up.
            boolean on = r.equals(cfg.browseResolution == null ? "" : cfg.browseResolution);
            cx += 4 + ui.chip(cx, cy, label, on, () -> {
                cfg.browseResolution = r;
                cfg.save();
                search(false);
            });
        }

        // The grid starts below the search row (y+9..29) and the chip row at y+36.
        int gy = y + 60;
        ui.hline(x, gy - 2, w, Theme.BORDER_SOFT);
        gy += 6;

        // Status banner after a pack page opens in the browser
        if (opened != null) {
            // The banner takes 26px plus an 8px gap, pushing the grid down.
            int bh = 26;
            int bw = w - pad * 2;
            ui.round(x + pad, gy, bw, bh, 3, Theme.withAlpha(Theme.accent(), 120));
            ui.round(x + pad + 1, gy + 1, bw - 2, bh - 2, 2, Theme.accentDim());
            ui.icon(Icon.INFO, x + pad + 9, gy + 10, Theme.accentText());
            String msg = "Opened \"" + opened + "\" in your browser. Download it there, then import it here.";
            // 130px is left for the Import and dismiss buttons on the right.
            ui.text(ui.trim(msg, bw - 130), x + pad + 22, gy + 9, Theme.TEXT);
            ui.button(x + pad + bw - 96, gy + 4, 70, 18, "Import", Icon.DOWNLOAD, Ui.Style.PRIMARY,
                    () -> { opened = null; screen.importDownloads(); });
            if (ui.button(x + pad + bw - 22, gy + 4, 18, 18, "×", Ui.Style.GHOST, () -> opened = null)) {
                ui.tooltip("Dismiss");
            }
            gy += bh + 8;
        }

        // Height left for the grid, keeping 14px for the footer line drawn at y+h-10.
        int gh = y + h - gy - 14;
        // Empty states sit 50px above the middle of that area, but at least 10px below its top.
        int mid = gy + Math.max(10, gh / 2 - 50);
        // An error wins over everything else. The loading state shows only when the list is empty,
        // so a load-more keeps the grid visible.
        if (error != null) {
            int used = ui.emptyState(Icon.WARN, "Something went wrong", error,
                    x + w / 2, mid, Math.min(300, w - 40));
            // Retry always starts a fresh search, even after a failed load-more.
            ui.button(x + w / 2 - 45, mid + used + 10, 90, 20, "Try again", Icon.REFRESH, Ui.Style.SECONDARY,
                    () -> search(false));
        } else if (loading && results.isEmpty()) {
            ui.emptyState(Icon.GLOBE, "Loading PacksMC…", "Fetching packs from the catalog.",
                    x + w / 2, mid, Math.min(260, w - 40));
        } else if (results.isEmpty() && searched) {
            ui.emptyState(Icon.SEARCH, "No packs found", "Try different words or set the size filter to Any.",
                    x + w / 2, mid, Math.min(260, w - 40));
        } else {
            grid(ui, x + pad, gy, w - pad * 2, gh);
        }

        ui.small("Powered by the PacksMC API · downloads happen on packsmc.com so creators get credit",
                x + pad, y + h - 10, Theme.FAINT);
        if (account != null) {
            String s = "Signed in as " + account;
            ui.small(s, x + w - pad - ui.smallWidth(s), y + h - 10, Theme.FAINT);
        }
    }

    private void grid(Ui ui, int x, int y, int w, int h) {
        int gap = 10;
        int minW = 150;
        int gw = w - 6;
        // Fits as many columns of at least 150px as possible, with 6px kept for the scrollbar.
        // With w=500: gw=494, cols=504/160=3, cardW=(494-20)/3=158, thumbH=158*9/16=88 and
        // cardH=132.
        int cols = Math.max(1, (gw + gap) / (minW + gap));
        int cardW = (gw - (cols - 1) * gap) / cols;
        int thumbH = cardW * 9 / 16;
        int cardH = thumbH + 44;
        // Ceiling division, so a partial last row still counts.
        int rows = (results.size() + cols - 1) / cols;

        // Paging with the cursor is only offered for the recent sort; "Load more" sits at the end of the list.
        boolean canMore = "recent".equals(TcConfig.get().browseSort) && cursor != null;
        // Rows with their trailing gaps, plus 32px for Load more when shown, plus a 4px margin.
        int contentH = rows * (cardH + gap) + (canMore ? 32 : 0) + 4;
        // The clip is widened by 4px on each side so the hover glow at x-2 isn't cut off.
        ui.pushClip(x - 4, y, w + 8, h);
        for (int i = 0; i < results.size(); i++) {
            int r = i / cols, c = i % cols;
            int cx = x + c * (cardW + gap);
            int cy = y + 2 + r * (cardH + gap) - scroll;
            // Cards fully outside the visible area are not drawn.
            if (cy + cardH < y || cy > y + h) continue;
            card(ui, results.get(i), cx, cy, cardW, thumbH, cardH);
        }
        if (canMore) {
            // Load more sits just after the last row and scrolls with the cards.
            int by = y + rows * (cardH + gap) - scroll;
            ui.button(x + w / 2 - 55, by + 4, 110, 20, loading ? "Loading…" : "Load more",
                    Icon.PLUS, Ui.Style.SECONDARY, !loading, () -> search(true));
        }
        ui.popClip();
        int max = Math.max(0, contentH - h);
        // Clamping after contentH is known keeps scroll valid when a new search shrinks the list.
        scroll = TexturesTab.clamp(scroll, 0, max);
        // Each wheel unit scrolls 30px, clamped to this frame's max.
        ui.scrollArea(x, y, w, h, amount -> scroll = TexturesTab.clamp(scroll - (int) (amount * 30.0), 0, max));
        ui.scrollbar(x + w - 3, y + 2, h - 4, contentH, scroll);
    }

    private void card(Ui ui, PackEntry p, int x, int y, int w, int thumbH, int h) {
        boolean hov = ui.hover(x, y, w, h);
        ui.shadow(x, y, w, h);
        if (hov) ui.round(x - 2, y - 2, w + 4, h + 4, 4, Theme.withAlpha(Theme.accent(), 45));
        ui.round(x, y, w, h, 3, hov ? Theme.accent() : Theme.BORDER);
        ui.round(x + 1, y + 1, w - 2, h - 2, 2, hov ? Theme.PANEL_3 : Theme.PANEL_2);

        // Thumbnail, loaded through TextureCache
        ui.rect(x + 1, y + 2, w - 2, thumbH - 1, 0xFF17191F);
        ui.rect(x + 2, y + 1, w - 4, 1, 0xFF17191F);  // softened top corners
        // Only https thumbnails are requested; anything else shows "No preview".
        if (p.thumbnailUrl() != null && p.thumbnailUrl().startsWith("https://")) {
            String url = p.thumbnailUrl();
            // Entries are cached under "thumb:" plus the URL. The loader waits on the fetch,
            // decodes it and fits it to 320x180, and returns null if decoding fails.
            TextureCache.Tex t = TextureCache.get("thumb:" + url, () -> {
                byte[] b = PacksMcApi.fetchImage(url).join();
                BufferedImage img = ImageOps.decode(b);
                return img == null ? null : ImageOps.fit(img, 320, 180);
            });
            // A load that TextureCache marks as failed falls back to the same "No preview" text.
            if (TextureCache.failed("thumb:" + url)) {
                ui.textCentered("No preview", x + w / 2, y + thumbH / 2 - 4, Theme.FAINT);
            } else {
                ui.image(t, x + 1, y + 1, w - 2, thumbH, false);
            }
        } else {
            ui.textCentered("No preview", x + w / 2, y + thumbH / 2 - 4, Theme.FAINT);
        }
        ui.hline(x + 1, y + thumbH, w - 2, Theme.BORDER_SOFT);

        // Top-left badges: resolution + exclusive
        int chipX = x + 5;
        if (!p.resolution().isEmpty()) {
            // badge returns its width, so the Packs+ badge is placed right after the resolution
            // badge.
            chipX += 3 + ui.badge(chipX, y + 5, p.resolution(), Theme.TEXT,
                    Theme.withAlpha(Theme.WINDOW, 215));
        }
        if (p.exclusive()) {
            ui.badge(chipX, y + 5, "Packs+", Theme.WARN, Theme.withAlpha(0x2A1F05, 230));
        }

        // Content
        int ty = y + thumbH + 7;
        ui.text(ui.trim(p.name(), w - 14), x + 7, ty, Theme.TEXT);
        String by = "by " + p.author();
        // 24px is reserved so the verified check icon fits after the author text.
        String byT = ui.trimSmall(by, w - 24);
        ui.small(byT, x + 7, ty + 12, Theme.TEXT_2);
        if (p.authorVerified()) {
            ui.icon(Icon.CHECK, x + 9 + ui.smallWidth(byT), ty + 11, Theme.accentText());
        }
        ui.icon(Icon.DOWNLOAD, x + 7, ty + 23, Theme.FAINT);
        String dl = compact(p.downloads());
        ui.small(dl, x + 17, ty + 24, Theme.MUTED);
        String lic = p.licenseShort();
        if (!lic.isEmpty()) {
            int lw = ui.badgeWidth(lic);
            // The license badge is drawn only if it clears the download count by 10px; otherwise
            // it is skipped.
            if (x + 17 + ui.smallWidth(dl) + 10 < x + w - 7 - lw) {
                int col = licenseColor(p.licenseCode());
                // For muted licenses, the background tint uses FAINT instead of the text colour.
                ui.badge(x + w - 7 - lw, ty + 22, lic, col, Theme.tintOf(col == Theme.MUTED ? Theme.FAINT : col));
            }
        }

        if (hov) {
            List<String> tip = new ArrayList<>();
            tip.add(p.name());
            tip.add(String.format("%,d downloads", p.downloads()));
            if (!p.mcVersions().isEmpty()) tip.add("Made for " + String.join(", ", p.mcVersions()));
            // Joins game modes, strips "PVP_" and lowercases, so "PVP_SWORD · BEDWARS" becomes
            // "sword · bedwars".
            if (!p.gamemodes().isEmpty()) tip.add(String.join(" · ", p.gamemodes())
                    .replace("PVP_", "").toLowerCase());
            tip.add("Click to open it on PacksMC");
            ui.tooltip(tip);
        }
        // Only the browser is opened here; the name is kept so the banner can prompt a manual
        // import.
        ui.clickArea(x, y, w, h, () -> {
            screen.openUrl(p.downloadUrl());
            opened = p.name();
        });
    }

    /** Badge colour for a license code. */
    private static int licenseColor(String code) {
        // Null gives MUTED, FREE_TO_USE gives GOOD, CREDIT_REQUIRED gives TEXT_2, and every other
        // code gives WARN.
        if (code == null) return Theme.MUTED;
        return switch (code) {
            case "FREE_TO_USE" -> Theme.GOOD;
            case "CREDIT_REQUIRED" -> Theme.TEXT_2;
            default -> Theme.WARN;
        };
    }

    private static String compact(long n) {
        // Values are shown with one decimal, so 2_340_000 becomes "2.3M" and 1_500 becomes "1.5k".
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        if (n >= 1_000) return String.format("%.1fk", n / 1_000.0);
        return String.valueOf(n);
    }

    private void onboarding(Ui ui, int x, int y, int w, int h) {
        int cw = Math.min(360, w - 24);
        int pad = 18;
        int iw = cw - pad * 2;
        String intro = "Browse thousands of packs without leaving the game. PacksMC's official API needs a free key. Downloads still happen on packsmc.com, so creators get the credit.";
        // The card height is 152px of fixed parts plus the intro paragraph, plus 14px when an
        // error line is shown.
        int ch = 152 + ui.paragraphHeight(intro, iw) + (error != null ? 14 : 0);
        int cx = x + (w - cw) / 2;
        // The card is centred vertically but kept at least 10px from the top.
        int cy = y + Math.max(10, (h - ch) / 2);
        ui.card(cx, cy, cw, ch, Theme.PANEL);
        ui.roundGradient(cx + 1, cy + 1, cw - 2, 40, 2,
                Theme.mix(Theme.accentDim(), Theme.PANEL, 0.2f), Theme.PANEL);
        int yy = cy + 16;
        ui.logo(cx + pad, yy - 1, 16);
        ui.heading("Connect PacksMC", cx + pad + 24, yy - 1, Theme.TEXT);
        yy += 26;

        yy += ui.paragraph(intro, cx + pad, yy, iw, Theme.TEXT_2) + 12;

        step(ui, cx + pad, yy, "1", "Get a free key");
        yy += 15;
        String openLabel = "Open packsmc.com/api-access";
        ui.button(cx + pad + 18, yy, ui.buttonWidth(openLabel, Icon.GLOBE), 20, openLabel, Icon.GLOBE,
                Ui.Style.SECONDARY, () -> screen.openUrl("https://packsmc.com/api-access"));
        yy += 30;

        step(ui, cx + pad, yy, "2", "Paste it here");
        yy += 15;
        int connectW = ui.buttonWidth("Connect", null) + 6;
        // The input fills the inner width left after the 18px step indent, the Connect button and
        // a 6px gap.
        screen.inputBox(ui, screen.apiKeyField, cx + pad + 18, yy, iw - 18 - connectW - 6, 20);
        ui.button(cx + pad + iw - connectW, yy, connectW, 20, loading ? "Checking…" : "Connect",
                Ui.Style.PRIMARY, !loading, this::saveKey);
        yy += 28;

        if (error != null) {
            ui.icon(Icon.WARN, cx + pad, yy, Theme.BAD);
            ui.text(ui.trim(error, iw - 12), cx + pad + 12, yy, Theme.BAD);
        }
    }

    private void step(Ui ui, int x, int y, String num, String label) {
        // A 12x12 accent badge with the step number centred, and the bold label 18px to its right.
        ui.round(x, y - 1, 12, 12, 4, Theme.accentDim());
        ui.text(num, x + (12 - ui.width(num)) / 2 + 1, y + 1, Theme.accentText());
        ui.textBold(label, x + 18, y + 1, Theme.TEXT);
    }
}
