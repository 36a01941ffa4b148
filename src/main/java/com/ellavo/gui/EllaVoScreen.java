package com.ellavo.gui;

import com.ellavo.build.MixApplier;
import com.ellavo.config.TcConfig;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.profile.Profile;
import com.ellavo.profile.ProfileStore;

import java.net.URI;
import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The main window: a tabbed panel filling the screen with a small margin, a top bar with the tab
 * rail and the apply button, and a footer with the active profile and keyboard hints.
 */
public class EllaVoScreen extends class_437 {

    public static final int TAB_TEXTURES = 0;
    public static final int TAB_SOUNDS = 1;
    public static final int TAB_RECOMMENDED = 2;
    public static final int TAB_PACKS = 3;
    public static final int TAB_BROWSE = 4;
    public static final int TAB_PROFILES = 5;
    public static final int TAB_SETTINGS = 6;

    private static final int BAR_H = 32;
    private static final int FOOTER_H = 16;

    private final class_437 parent;
    private Ui ui; // built from real font metrics once we know the font

    private List<Tab> tabs;
    /** The active tab - starts wherever you left it, so the screen reopens where you were. */
    private int tab = lastTab;
    private boolean dirty;

    // Persistable state across re-opens within a session.
    private static int lastTab = TAB_TEXTURES;
    private static String savedSearch = "";
    private static String savedBrowse = "";
    private static String savedProfile = "";
    private static String savedKey = ""; // held only in memory, never written to the config file

    // --- input fields --------------------------------------------------------------------------
    public class_342 searchField;
    public class_342 browseField;
    public class_342 apiKeyField;
    public class_342 profileField;

    /** Visual box + x-button drawn around fields, keyed by field. */
    private final Map<class_342, int[]> fieldBoxes = new IdentityHashMap<>();

    // --- apply feedback ------------------------------------------------------------------------
    private String toast;
    private int toastColor;
    private long toastStart, toastUntil;

    /** Tab instances kept so we can preserve scroll + state across rebuilds. */
    private TexturesTab texturesTab;
    private PacksTab packsTab;
    private BrowseTab browseTab;
    private ProfilesTab profilesTab;
    private SettingsTab settingsTab;

    public EllaVoScreen(class_437 parent) {
        super(class_2561.method_43470("Ellavo"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.ui = new Ui(this.field_22793);

        // Preserve typed text across window resizes.
        if (searchField != null) {
            // Resizing re-runs init, which rebuilds the fields below, so typed text is captured
            // from the old fields first. searchField is null only on the very first init.
            savedSearch = searchField.method_1882();
            savedBrowse = browseField.method_1882();
            savedProfile = profileField.method_1882();
            savedKey = apiKeyField.method_1882();
        }
        // Boxes are re-registered by inputBox on every frame, so stale positions from the old
        // layout must not linger.
        fieldBoxes.clear();

        searchField = field("Search textures\u2026", savedSearch, 64);
        browseField = field("Search packs on PacksMC\u2026", savedBrowse, 64);
        // An in-session key wins over the configured one; an empty saved key falls back to the
        // config value.
        apiKeyField = field("Paste your key (pmc_\u2026)", savedKey.isEmpty() ? TcConfig.get().apiKey : savedKey, 128);
        profileField = field("Name your profile\u2026", savedProfile, 32);

        // Tab objects persist so their scroll offsets survive re-init on resize.
        if (tabs == null) {
            // Only the first init builds tabs; later inits reuse these objects so scroll offsets
            // and tab state survive a resize.
            texturesTab = new TexturesTab(this);
            packsTab = new PacksTab(this);
            browseTab = new BrowseTab(this);
            profilesTab = new ProfilesTab(this);
            settingsTab = new SettingsTab(this);
            // List order must match the TAB_* indices and the 1-7 keyboard shortcuts.
            tabs = List.of(texturesTab, new SoundsTab(this), new RecommendedTab(this), packsTab,
                    browseTab, profilesTab, settingsTab);
            // onShow fires only for the restored tab on first open; later changes go through
            // switchTab.
            tabs.get(tab).onShow();
            if (PackLibrary.needsRescan()) rescan();
        }

    }

    private class_342 field(String placeholder, String value, int max) {
        class_342 f = new class_342(this.field_22793, 0, 0, 100, 10, class_2561.method_43470(placeholder));
        // Bordering is turned off because inputBox draws the frame, icon and clear button itself.
        f.method_1858(false); // we draw our own box
        f.method_1880(max);
        f.method_1852(value == null ? "" : value);
        f.method_1868(Theme.TEXT);
        f.method_47404(class_2561.method_43470(placeholder).method_27692(class_124.field_1063));
        // Fields start hidden; a tab reveals one by calling inputBox during render.
        f.field_22764 = false;
        this.method_25429(f);
        return f;
    }

    public Profile profile() {
        return ProfileStore.active();
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void switchTab(int index) {
        // Re-selecting the current tab is a no-op, so onShow does not run twice.
        if (index == tab) return;
        tab = index;
        lastTab = index;
        // Focus is dropped so a field from the previous tab keeps no keystrokes after it is
        // hidden.
        this.method_25395(null);
        tabs.get(index).onShow();
    }

    public void toast(String msg, int color) {
        this.toast = msg;
        this.toastColor = color;
        this.toastStart = System.currentTimeMillis();
        this.toastUntil = toastStart + 4500;
    }

    /** Apply the current mix to the resource packs - runs the build on a worker thread. */
    public void applyNow() {
        // A second apply while one is building is ignored, not queued.
        if (MixApplier.isBusy()) return;
        // The profile is saved before building so the build sees the latest selections.
        ProfileStore.saveActive();
        // The build finishes on a worker thread; UI state and toasts are updated back on the
        // client thread via execute.
        MixApplier.apply(profile()).whenComplete((res, err) -> this.field_22787.execute(() -> {
            if (err == null) {
                dirty = false;
                toast("Mix applied \u00b7 " + res.textures() + " textures"
                        + (res.sounds() > 0 ? ", " + res.sounds() + " sounds" : "") + " are live", Theme.GOOD);
            } else {
                toast(MixApplier.status(), Theme.BAD);
            }
        }));
    }

    public void rescan() {
        PackLibrary.rescan().whenComplete((s, e) -> this.field_22787.execute(() -> {
            // Previews may now point at different packs - drop them so they re-resolve.
            TextureCache.invalidate("pk:");
            TextureCache.invalidate("icon:");
            toast(PackLibrary.status(), Theme.TEXT_2);
        }));
    }

    public void importDownloads() {
        toast("Checking your Downloads folder\u2026", Theme.TEXT_2);
        // A rescan runs only when at least one pack was imported; zero just warns.
        PackLibrary.importFromDownloads().whenComplete((n, e) -> this.field_22787.execute(() -> {
            if (e != null) toast("Import failed: " + e.getMessage(), Theme.BAD);
            else if (n == 0) toast("No new resource packs in Downloads", Theme.WARN);
            else {
                toast("Imported " + n + " pack" + (n == 1 ? "" : "s") + " \u00b7 scanning\u2026", Theme.GOOD);
                rescan();
            }
        }));
    }

    public void openUrl(String url) {
        try { class_156.method_668().method_673(URI.create(url)); }
        catch (Exception e) { toast("Couldn't open your browser", Theme.BAD); }
    }

    public void openFolder(Path p) {
        try { class_156.method_668().method_672(p.toFile()); }
        catch (Exception e) { toast("Couldn't open that folder", Theme.BAD); }
    }

    // ---- text fields -------------------------------------------------------------------------

    /** Draws a padded input box and positions its field inside it. */
    public void inputBox(Ui ui, class_342 f, int x, int y, int w, int h) {
        boolean focused = this.method_25399() == f;
        boolean hov = ui.hover(x, y, w, h);
        // The focus halo is drawn 2px outside the box, so callers need 2px of clearance.
        if (focused) ui.round(x - 2, y - 2, w + 4, h + 4, 4, Theme.withAlpha(Theme.accent(), 45));
        // Filled dark box so text never sits on the background, plus a crisp bordered inner.
        ui.round(x, y, w, h, 3, focused ? Theme.accent() : (hov ? Theme.FAINT : Theme.BORDER));
        ui.round(x + 1, y + 1, w - 2, h - 2, 2, Theme.INPUT);
        Icon icon = f == apiKeyField ? Icon.KEY : (f == profileField ? Icon.USER : Icon.SEARCH);
        ui.icon(icon, x + 7, y + (h - 7) / 2, focused ? Theme.accentText() : Theme.MUTED);
        // Text starts 19px in, past the 7px icon at x+7 plus padding.
        int tx = x + 19;
        f.method_46421(tx);
        f.method_46419(y + (h - 8) / 2);
        // With a 6px right pad, a 200px box at x=0 gives a field width of 175.
        f.method_25358(x + w - tx - 6);
        f.field_22764 = true;
        // Recorded each frame so the click handler can hit-test the whole padded box, not only the
        // field.
        fieldBoxes.put(f, new int[]{x, y, w, h});
        // a clickable clear button for the non-password fields once something is typed
        if (!f.method_1882().isEmpty() && f != apiKeyField) {
            int cx = x + w - 14;
            boolean ch = ui.hover(cx - 1, y, 14, h);
            if (ch) ui.round(cx - 1, y + (h - 12) / 2, 12, 12, 3, Theme.PANEL_3);
            ui.text("\u00d7", cx + 2, y + (h - 8) / 2, ch ? Theme.TEXT : Theme.MUTED);
            // Narrowing by a further 12px keeps typed text from running under the x glyph.
            f.method_25358(x + w - tx - 18); // keep text clear of the clear button
        }
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        // no dim - the world stays visible behind the panel
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float partialTick) {
        TcConfig cfg = TcConfig.get();
        ui.begin(ctx, mouseX, mouseY);
        // Hide all fields; the active tab shows only its own.
        for (class_342 f : List.of(searchField, browseField, apiKeyField, profileField)) f.field_22764 = false;
        fieldBoxes.clear();

        // Background wash over the whole screen.
        ui.gradient(0, 0, this.field_22789, this.field_22790,
                Theme.withAlpha(0x0B0C12, cfg.backgroundAlpha),
                Theme.withAlpha(0x040406, Math.min(255, cfg.backgroundAlpha + 15)));

        // The panel, inset by a margin that shrinks on narrow screens.
        int m = this.field_22789 > 520 ? 10 : 4;
        int x0 = m, y0 = m, w = this.field_22789 - m * 2, h = this.field_22790 - m * 2;
        ui.shadow(x0, y0, w, h);
        ui.round(x0 - 1, y0 - 1, w + 2, h + 2, 4, Theme.BORDER);
        ui.round(x0, y0, w, h, 3, Theme.WINDOW);

        drawTopBar(ui, x0, y0, w, BAR_H);
        ui.hline(x0, y0 + BAR_H, w, Theme.BORDER);

        int contentY = y0 + BAR_H + 1;
        // The content area excludes the bar, its 1px divider and the footer.
        int contentH = h - BAR_H - 1 - FOOTER_H;
        Tab current = tabs.get(tab);
        current.render(ui, x0, contentY, w, contentH);

        drawFooter(ui, x0, y0 + h - FOOTER_H, w, FOOTER_H);

        // Fields render last, on top of the tab content.
        for (class_342 f : List.of(searchField, browseField, apiKeyField, profileField)) {
            if (f.field_22764) f.method_25394(ctx, mouseX, mouseY, partialTick);
        }

        // The toast is passed the panel minus the footer, so it sits above the footer line.
        drawToast(ui, x0, y0, w, h - FOOTER_H);
        ui.end();
    }

    /** Modern top bar: a logo, the wordmark, a pill-grouped tab rail, and a labelled primary CTA. */
    private void drawTopBar(Ui ui, int x, int y, int w, int h) {
        ui.roundGradient(x + 1, y + 1, w - 2, h - 1, 2, Theme.PANEL_2, Theme.PANEL);
        ui.rect(x + 1, y + h - 3, w - 2, 3, Theme.PANEL);
        ui.rect(x + 4, y + 1, w - 8, 1, Theme.HILITE); // top sheen

        // brand mark + wordmark + a small tagline
        ui.logo(x + 12, y + 9, 14);
        int bx = x + 32;
        boolean showBrand = w > 430;
        if (showBrand) {
            ui.textBold("Texture", bx, y + 9, Theme.TEXT);
            ui.textBold("creator", bx + ui.widthBold("Texture"), y + 9, Theme.accentText());
            ui.small("Build your own pack", bx, y + 20, Theme.MUTED);
            bx += ui.widthBold("Texture") + ui.widthBold("creator") + 14;
        } else bx += 2;

        // primary action first - it owns the top-right and keeps its label
        boolean busy = MixApplier.isBusy();
        // Width is measured from "Apply" even while busy, so the button does not jump when its
        // label changes.
        int applyW = ui.buttonWidth("Apply", Icon.CHECK) + 6;
        int applyX = x + w - applyW - 10;
        if (ui.button(applyX, y + 7, applyW, 18, busy ? "Applying\u2026" : "Apply", Icon.CHECK,
                Ui.Style.PRIMARY, !busy, this::applyNow))
            ui.tooltip(List.of("Apply your mix", "Builds \"Ellavo Mix\" and puts it on",
                    "top of your resource packs.  Shortcut: Ctrl+S"));

        // mix status chip - its own pill, left of the apply button
        String status;
        int sc;
        if (busy) { status = MixApplier.status(); sc = Theme.TEXT_2; }
        else if (dirty) { status = "Not applied yet"; sc = Theme.WARN; }
        else if (MixApplier.isEnabled()) { status = "Mix is live"; sc = Theme.GOOD; }
        else { status = "Mix is off"; sc = Theme.MUTED; }

        // the tab rail - measured, then centred in the leftover space
        int n = tabs.size();
        int[] tw = new int[n];
        int full = 4;
        // Each tab pill is 12 + label + 16 wide, plus a 2px gap; the rail starts with 4px of
        // padding.
        for (int i = 0; i < n; i++) { tw[i] = 12 + ui.width(tabs.get(i).title()) + 16; full += tw[i] + 2; }
        // If the full rail would crowd the brand (or butt up against the status chip), collapse to icons.
        int statusW = ui.width(status) + 22;
        int rightEdge = applyX - 8;
        // The status chip is shown only if the full text rail still fits between the brand and the
        // chip.
        boolean showStatus = rightEdge - statusW - 8 - full > bx;
        if (showStatus) rightEdge -= statusW + 8;
        boolean iconsOnly = bx + full > rightEdge;
        // In icon mode each pill is a fixed 24px plus a 2px gap.
        if (iconsOnly) { full = 4; for (int i = 0; i < n; i++) { tw[i] = 24; full += 26; } }
        // The rail is centred on the bar, but clamped so it never overlaps the brand on the left
        // or the right edge.
        int trackX = Math.max(bx, Math.min(x + (w - full) / 2, rightEdge - full));

        // rail housing
        ui.round(trackX, y + 6, full, 20, 4, Theme.INPUT);
        ui.outline(trackX, y + 6, full, 20, 4, Theme.BORDER_SOFT);
        int tx = trackX + 2;
        for (int i = 0; i < n; i++) {
            String t = tabs.get(i).title();
            boolean active = i == tab;
            boolean hov = ui.hover(tx, y + 8, tw[i], 16);
            if (active) {
                ui.round(tx, y + 8, tw[i], 16, 3, Theme.PANEL_4);
                ui.roundGradient(tx, y + 8, tw[i], 15, 3, Theme.PANEL_4, Theme.PANEL_3);
                ui.rect(tx + 3, y + 8, tw[i] - 6, 1, Theme.HILITE);
            } else if (hov) ui.round(tx, y + 8, tw[i], 16, 3, Theme.PANEL_2);
            int fg = active ? Theme.TEXT : (hov ? Theme.TEXT_2 : Theme.MUTED);
            Icon ic = tabs.get(i).icon();
            if (iconsOnly) ui.icon(ic, tx + (tw[i] - 7) / 2, y + 12, active ? Theme.accentText() : fg);
            else { ui.icon(ic, tx + 8, y + 12, active ? Theme.accentText() : fg); ui.text(t, tx + 8 + 7 + 5, y + 12, fg); }
            if (hov) ui.tooltip(List.of(t, tabs.get(i).subtitle(), "Shortcut: " + (i + 1)));
            final int idx = i;
            ui.clickArea(tx, y + 8, tw[i], 16, () -> switchTab(idx));
            tx += tw[i] + 2;
        }

        if (showStatus) {
            int sx = applyX - 8 - statusW;
            ui.round(sx, y + 9, statusW, 14, 4, Theme.tintOf(sc == Theme.MUTED ? Theme.FAINT : sc));
            ui.glowDot(sx + 7, y + 13, sc);
            ui.text(status, sx + 16, y + 12, sc == Theme.MUTED ? Theme.TEXT_2 : Theme.mix(sc, 0xFFFFFFFF, 0.25f));
        }
    }

    /** Footer: your active profile, what the mix holds, and the keyboard map when there's room. */
    private void drawFooter(Ui ui, int x, int y, int w, int h) {
        ui.hline(x + 1, y, w - 2, Theme.BORDER_SOFT);
        Profile p = profile();
        PackLibrary.Snapshot lib = PackLibrary.get();
        PackSource base = lib.pack(p.basePack);
        int fy = y + 5;
        ui.icon(Icon.USER, x + 10, fy - 1, Theme.FAINT);
        int lx = x + 21;
        ui.small(p.name, lx, fy, Theme.TEXT_2);
        lx += ui.smallWidth(p.name) + 6;
        String info = p.selections.size() + " textures \u00b7 " + p.sounds.size() + " sounds"
                + " \u00b7 base: " + (base == null ? "Vanilla" : base.displayName)
                + " \u00b7 " + lib.packs.size() + " pack" + (lib.packs.size() == 1 ? "" : "s");
        String hints = "Ctrl+S apply   Ctrl+F search   1\u20137 switch tabs   Esc close";
        // Hints need 30px of slack beyond the stats and their own width; otherwise the stats get
        // the whole row.
        boolean showHints = lx + ui.smallWidth(info) + ui.smallWidth(hints) + 30 < x + w;
        // the stats yield to the hints - and never run into them
        ui.small(ui.trimSmall(info, x + w - lx - (showHints ? ui.smallWidth(hints) + 24 : 10)),
                lx, fy, Theme.FAINT);
        if (showHints) ui.small(hints, x + w - 10 - ui.smallWidth(hints), fy, Theme.FAINT);
    }

    /** A transient toast that slides up from the bottom edge - it never lingers over the content. */
    private void drawToast(Ui ui, int x, int y, int w, int h) {
        long now = System.currentTimeMillis();
        // After 4500ms the toast stops drawing; the message stays set until the next toast.
        if (toast == null || now > toastUntil) return;
        float p = Math.min(1f, (now - toastStart) / 160f);
        // Quadratic ease over 160ms: at 80ms p=0.5, so the slide is round(0.25*10) = 3px.
        int slide = Math.round((1f - p) * (1f - p) * 10f); // settles from 10px below
        int tw = Math.min(ui.width(toast), w - 70), bw = tw + 34, bh = 22;
        int bx = x + (w - bw) / 2, by = y + h - bh - 10 + slide;
        // draw the toast in its own layer
        ui.ctx.method_71048();
        ui.shadow(bx, by, bw, bh);
        ui.round(bx, by, bw, bh, 3, Theme.PANEL_4);
        ui.round(bx + 1, by + 1, bw - 2, bh - 2, 2, Theme.PANEL_2);
        ui.rect(bx + 1, by + 4, 2, bh - 8, toastColor); // status edge
        // an icon that matches the status, not a generic pip
        Icon ic = toastColor == Theme.GOOD ? Icon.CHECK
                : toastColor == Theme.WARN || toastColor == Theme.BAD ? Icon.WARN : Icon.INFO;
        ui.icon(ic, bx + 10, by + 7, toastColor);
        ui.text(ui.trim(toast, tw), bx + 23, by + 7, Theme.TEXT);
    }

    // ---- input -------------------------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798(), mouseY = event.comp_4799();
        // Route clicks into the right field: selects it, places the caret, and handles the
        // clear (x) button.
        for (Map.Entry<class_342, int[]> e : fieldBoxes.entrySet()) {
            int[] b = e.getValue();
            class_342 f = e.getKey();
            // Hidden fields are skipped even if their box was recorded this frame.
            if (!f.field_22764 || mouseX < b[0] || mouseX >= b[0] + b[2] || mouseY < b[1] || mouseY >= b[1] + b[3]) continue;
            // clear button (non-password fields with text)
            if (!f.method_1882().isEmpty() && f != apiKeyField && mouseX >= b[0] + b[2] - 15) {
                f.method_1852("");
                // Clearing a search box counts as a submit, so the tab re-runs its search with empty
                // text; clearing the profile name only clears it.
                if (f != profileField) tabs.get(tab).onEnter();
                return true;
            }
            this.method_25395(f);
            // Clamp into the text row / visible width so a click anywhere in the box
            // (pad, icon, or empty space) still places the caret.
            double clampedY = Math.min(Math.max(mouseY, f.method_46427()), f.method_46427() + 7);
            double clampedX = Math.max(mouseX, f.method_46426());
            f.method_25402(new class_11909(clampedX, clampedY, event.comp_4800()), doubleClick);
            return true;
        }
        // A click outside every field drops focus before the tab widgets handle it.
        this.method_25395(null);
        return ui.mouseClicked(mouseX, mouseY, event.method_74245());
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (ui.mouseDragged(event.comp_4798())) return true;
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (ui.mouseReleased()) return true;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return ui.mouseScrolled(mouseX, mouseY, verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int keyCode = event.comp_4795();
        int modifiers = event.comp_4797();
        boolean fieldFocused = method_25399() instanceof class_342;
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

        // With a field focused, Escape only leaves the field. Otherwise it falls through to the
        // default close.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && fieldFocused) { // Escape leaves the field instead of closing
            method_25395(null);
            return true;
        }
        // Enter and keypad Enter both submit the current tab.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && fieldFocused) {
            tabs.get(tab).onEnter();
            return true;
        }
        // Ctrl+F focuses the current tab's search box.
        if (keyCode == GLFW.GLFW_KEY_F && ctrl) {
            // On tabs without a search box, Ctrl+F is still consumed and does nothing.
            if (tab == TAB_TEXTURES) method_25395(searchField);
            else if (tab == TAB_BROWSE) method_25395(browseField);
            return true;
        }
        // Ctrl+S applies the mix.
        if (!fieldFocused && ctrl && keyCode == GLFW.GLFW_KEY_S) {
            applyNow();
            return true;
        }
        // 1-7 switch tabs (only when nothing is being typed)
        if (!fieldFocused && !ctrl && keyCode >= GLFW.GLFW_KEY_1 && keyCode < GLFW.GLFW_KEY_1 + tabs.size()) {
            switchTab(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        SoundPreview.stop(); // never leave a cue playing behind the closed window
        savedSearch = searchField.method_1882();
        savedBrowse = browseField.method_1882();
        savedProfile = profileField.method_1882();
        // The key is wiped only on close; resizes keep it in memory.
        savedKey = ""; // don't keep the key in memory once the window closes
        ProfileStore.saveActive();
        TcConfig.get().save();
        // Closing applies pending changes when applyOnClose is set.
        if (dirty && TcConfig.get().applyOnClose && !MixApplier.isBusy()) MixApplier.apply(profile());
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
