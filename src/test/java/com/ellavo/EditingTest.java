/*
 * Works each editor tab through the screen with three small packs and checks what lands in the
 * active profile and in the saved settings. Every action goes through GameHarness, so a label must
 * be drawn in the last frame before it can be found or clicked. Sliders and swatches are hit at
 * fixed offsets from a label's top-left corner, so a layout change moves those targets. The
 * preview test instead drives SoundPreview directly, holding its decode step on latches to check
 * that stopping or replacing a preview mid-decode leaves the newest one playing.
 */
package com.ellavo;

import com.ellavo.config.TcConfig;
import com.ellavo.gui.SoundPreview;
import com.ellavo.gui.Theme;
import com.ellavo.library.PackLibrary;
import com.ellavo.profile.Profile;
import com.ellavo.profile.ProfileStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.ogg;
import static com.ellavo.GameHarness.png;
import static com.ellavo.GameHarness.zip;
import static org.junit.jupiter.api.Assertions.*;

/** The editor's tabs, used as a player uses them. */
class EditingTest {
    /**
     * Profile keys are texture paths under assets/minecraft without that prefix.
     */
    static final String SWORD = "textures/item/diamond_sword.png";
    @TempDir Path dir;
    GameHarness game;

    @BeforeEach
    void packs() throws Exception {
        game = new GameHarness(dir);
        // Solid colours make a swap or recolour visible in a single sampled pixel.
        byte[] red = png(16, 16, 0xFFFF0000), blue = png(16, 16, 0xFF0000FF);
        // Red's gui/icons.png lets the settings test see the library index change when old GUI
        // sheets are shown again.
        zip(game.packs().resolve("Red.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/item/diamond_sword.png", red,
                "assets/minecraft/textures/item/iron_sword.png", red,
                "assets/minecraft/textures/item/netherite_sword.png", red,
                "assets/minecraft/textures/gui/icons.png", red));
        zip(game.packs().resolve("Blue.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/item/diamond_sword.png", blue,
                "assets/minecraft/textures/item/golden_sword.png", blue));
        zip(game.packs().resolve("Pop.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/sounds/item/totem/use_totem.ogg", ogg(),
                "assets/minecraft/sounds/damage/hit1.ogg", ogg(),
                "assets/minecraft/sounds/entity/player/attack/strong1.ogg", ogg()));
        // Clicking Ellavo opens the editor, which each test then drives by tab keys.
        game.start().frame().click("Ellavo");
    }

    private Profile profile() {
        return ProfileStore.active();
    }

    /** Presses a slider's track at fraction t of its width. */
    private void slide(String label, int width, double t) {
        GameHarness.Text l = game.find(label);
        // The track lies 13 units below its label's top; on a Hue track, 0.75 of 196 gives 90 and
        // 0.25 of 206 gives -90, so the track spans -180..180.
        game.clickAt(l.x() + width * t, l.y() + 13);
    }

    private int pixel(double x, double y) {
        // The frame image is drawn at twice the GUI scale, so GUI coordinates double to reach a
        // pixel.
        return game.image.getRGB((int) (x * 2), (int) (y * 2));
    }

    @Test
    void texturesPickAPackRecolourWithLivePreviewAndApplyToTheGroup() {
        // Swords lists the union of both packs: diamond, iron, netherite and golden, four in all.
        game.key('1').click("Swords");
        game.assertShows("4 textures");
        // The filter narrows by name, leaving only the diamond sword.
        game.key('F', 2).clearField().type("diamond");
        game.assertShows("1 texture");
        // Grid icons carry no label text, so the cursor sweeps row 101 until the tooltip reads
        // Diamond Sword.
        game.clickWhereHoverShows("Diamond Sword", 101, 140, 700);
        game.click("Red");
        assertEquals("rp/Red.zip", profile().get(SWORD).pack);

        slide("Hue", 196, 0.75);
        // Hue 90 turns pure red into about red 128, green 255, so the wait below looks for strong
        // green and weaker red in the preview left of the title.
        assertEquals(90, profile().get(SWORD).adjust.hue);
        GameHarness.Text title = game.find("Diamond Sword");
        GameHarness.await(() -> {
            // The preview updates in the background, so the pixel is polled one frame at a time.
            game.frame();
            int c = pixel(title.x() - 41, title.y() + 30);
            return (c >> 8 & 0xFF) > 200 && (c >> 16 & 0xFF) < 160;
        });
        GameHarness.Text tint = game.find("Tint");
        // The first swatch sets tint to Theme.TINTS[0] and a strength of 60.
        game.clickAt(tint.x() + 6, tint.y() + 16);
        assertEquals(Theme.TINTS[0], profile().get(SWORD).adjust.tint);
        assertEquals(60, profile().get(SWORD).adjust.tintStrength);

        // The group action sets Red only where Red has the file, so the golden sword, which only
        // Blue ships, gets no entry.
        game.click("Use this pack for all swords");
        assertEquals("rp/Red.zip", profile().get("textures/item/netherite_sword.png").pack);
        assertNull(profile().get("textures/item/golden_sword.png"), "Red has no golden sword");
        // Copying colours reaches every sword, golden included, because no pack needs to ship the
        // file.
        game.click("Copy colors to all swords");
        assertEquals(90, profile().get("textures/item/golden_sword.png").adjust.hue);
        // Default drops the pack choice but keeps the entry; Reset then removes the entry
        // entirely.
        game.click("Default");
        assertNull(profile().get(SWORD).pack);
        game.click("Reset this texture");
        assertNull(profile().get(SWORD));
        // The screen now counts these edits as unapplied.
        assertTrue(((com.ellavo.gui.EllaVoScreen) game.client.field_1755).isDirty());
    }

    @Test
    void soundsPickAPackUseItForTheGroupResetAndPreviewTheGameSound() {
        game.key('2');
        GameHarness.Text badge = game.find("Game sound");
        // The play control sits right of the Game sound badge; a sound no pick changes plays the
        // game's own, which is printed.
        game.clickAt(badge.x2() + 19, badge.y() + 4);
        assertTrue(game.out().contains("Playing sound minecraft:"), "a sound no pick changes plays the game's own");

        game.click("Player hurt").click("Pop");
        assertEquals("rp/Pop.zip", profile().sounds.get("damage/hit"));
        // The group is hits & damage, which holds the strong attack sound but not the totem.
        game.click("Use this pack for all hits & damage");
        assertEquals("rp/Pop.zip", profile().sounds.get("entity/player/attack/strong"));
        assertNull(profile().sounds.get("item/totem/use_totem"), "another group is left alone");
        game.click("Reset this sound");
        assertFalse(profile().sounds.containsKey("damage/hit"));
    }

    /** Starts a preview whose pack hands its bytes over only once go opens; gives the worker. */
    private static Thread decoding(String id, byte[] bytes, CountDownLatch go) {
        AtomicReference<Thread> worker = new AtomicReference<>();
        SoundPreview.play(id, () -> {
            // Recording the worker before waiting lets the test join it once released.
            worker.set(Thread.currentThread());
            while (go.getCount() > 0) Thread.onSpinWait();
            return bytes;
        });
        // Returns only after the worker has entered the supplier, so the preview is surely
        // mid-decode.
        GameHarness.await(() -> worker.get() != null);
        return worker.get();
    }

    @Test
    void aPreviewStoppedOrReplacedWhileDecodingLeavesTheNextOneShownAsPlaying() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        Thread stopped = decoding("pack", ogg(), go);
        // Starting a game sound while the pack preview is held stops that preview; playInGame
        // reports that it started.
        assertTrue(SoundPreview.playInGame("game", "entity.player.hurt"));
        go.countDown();
        stopped.join();
        // Once released, the stopped worker must drop its bytes instead of playing them.
        assertEquals("game", SoundPreview.playing(), "the stopped clip doesn't go on to play");

        CountDownLatch broken = new CountDownLatch(1), later = new CountDownLatch(1);
        Thread replaced = decoding("broken", "not an ogg".getBytes(), broken);
        // Next starts while broken is still held, replacing it; next itself stays held on later
        // until the end.
        Thread next = decoding("next", null, later);
        // Broken then fails to decode its text bytes, and that failure must not clear next.
        broken.countDown();
        replaced.join();
        assertEquals("next", SoundPreview.playing(), "the replaced preview failing doesn't end the new one");
        // Releasing later lets next's worker finish before the test ends.
        later.countDown();
        next.join();
    }

    @Test
    void recommendedCleanUpSwitchesAndKitsRankedByCoverage() {
        // The usual set sets fixed opacities, 0 for damage particles and 35 for fire, and leaves
        // critical hit stars unpicked.
        game.key('3').click("Usual set");
        assertEquals(0, profile().get("textures/particle/damage.png").adjust.opacity);
        assertEquals(35, profile().get("textures/block/fire_0.png").adjust.opacity);
        assertNull(profile().get("textures/particle/critical_hit.png"));
        game.click("Critical hit stars");
        assertEquals(0, profile().get("textures/particle/critical_hit.png").adjust.opacity);
        // All off empties the selections entirely.
        game.click("All off");
        assertTrue(profile().selections.isEmpty());

        game.click("Swords");
        GameHarness.Text red = game.find("Red"), blue = game.find("Blue");
        // Kits rank by coverage: Red ships three of the swords, Blue two.
        assertTrue(red.y() < blue.y(), "the pack with more swords ranks first");
        game.assertShows("3 swords textures");
        game.click("Use for all");
        assertEquals("rp/Red.zip", profile().get("textures/item/iron_sword.png").pack);
        // The kit now shows Red as its current source.
        game.assertShows("Now: Red");
        game.click("Reset swords");
        assertTrue(profile().selections.isEmpty());
    }

    @Test
    void basePackIsChosenRecolouredResetAndRemoved() {
        // find takes the first Use as base on screen, which belongs to Blue.
        game.key('4').click("Use as base");
        assertEquals("rp/Blue.zip", profile().basePack);
        // The base hue track is 206 wide; a quarter along gives -90.
        slide("Hue", 206, 0.25);
        assertEquals(-90, profile().baseAdjust.hue);
        game.click("Reset colors");
        assertTrue(profile().baseAdjust.isDefault());
        game.click("Remove base pack");
        assertNull(profile().basePack);
    }

    @Test
    void profilesAreMadeDuplicatedRenamedLoadedClearedAndDeletedButNeverTheLast() throws Exception {
        // The base is set directly so the Empty profile's null base shows it starts blank instead
        // of copying this one.
        profile().basePack = "rp/Red.zip";
        game.key('6').click("Empty");
        assertEquals("Mix 2", profile().name);
        assertNull(profile().basePack);
        // Typing a name and clearing it with × must not create a profile.
        game.click("Name your profile").type("Arena").click("\u00d7");
        assertEquals(List.of(2, "Mix 2"), List.of(ProfileStore.all().size(), profile().name), "clearing the name box makes no profile");
        // Duplicate copies the current profile under the typed name and makes the copy active,
        // leaving Mix 2 second in the list.
        game.type("PvP").click("Duplicate");
        assertEquals("Mix 2", ProfileStore.all().get(1).name);
        assertEquals("PvP", profile().name);
        // Names clash regardless of case: pvp against PvP is refused and the count stays 3.
        game.click("Name your profile").type("pvp").click("Empty");
        game.assertShows("There's already a profile called \"pvp\"");
        assertEquals(3, ProfileStore.all().size());

        // Renaming moves the profile file on disk as well as changing the name.
        game.click("pvp").clearField().type("Main").click("Rename to \"Main\"");
        assertEquals("Main", profile().name);
        assertTrue(Files.exists(dir.resolve("config/ellavo/profiles/Main.json")));
        assertFalse(Files.exists(dir.resolve("config/ellavo/profiles/PvP.json")));

        // Loading also records the active profile in TcConfig.
        game.click("Default").click("Load this profile");
        assertEquals("Default", profile().name);
        assertEquals("Default", TcConfig.get().activeProfile);
        game.click("Clear all picks");
        assertNull(profile().basePack);
        // Three deletes against three profiles leave one, since the last is never deleted.
        for (int i = 0; i < 3; i++) game.click("Delete profile");
        assertEquals(1, ProfileStore.all().size());
    }

    @Test
    void settingsAreSavedAndShownAtOnce() throws Exception {
        game.key('7');
        GameHarness.Text accent = game.find("Accent color");
        // The second accent swatch, 29 right of and 19 below the label, sets Theme.ACCENTS[1].
        game.clickAt(accent.x() + 29, accent.y() + 19);
        assertEquals(Theme.ACCENTS[1], TcConfig.get().accent);
        // Each click flips one setting: Large stores icon size 2, text shadows and compact sidebar
        // turn on, and the other two turn off.
        game.click("Large").click("Text shadows").click("Compact sidebar").click("Apply when closing")
                .click("Offer Vanilla as a source");
        // Pressing the left end of the dim track stores 60.
        slide("Background dim", 276, 0);
        // Old GUI sheets start hidden, so the index lacks gui/icons.png; switching the option off
        // rescans and adds it.
        assertTrue(PackLibrary.get().index.containsKey("textures/item/iron_sword.png"));
        assertFalse(PackLibrary.get().index.containsKey("textures/gui/icons.png"));
        game.click("Hide old 1.8 GUI sheets");
        GameHarness.await(() -> PackLibrary.get().index.containsKey("textures/gui/icons.png"));

        // The settings are read back from disk, proving each change was saved at once rather than
        // on close.
        TcConfig saved = new com.google.gson.Gson().fromJson(
                Files.readString(dir.resolve("config/ellavo/settings.json")), TcConfig.class);
        assertEquals(List.of(Theme.ACCENTS[1], 2, 60), List.of(saved.accent, saved.iconSize, saved.backgroundAlpha));
        assertEquals(List.of(true, true, false, false, false),
                List.of(saved.textShadow, saved.compactSidebar, saved.applyOnClose, saved.showVanillaSource, saved.skipLegacyGui));
        game.assertShows("Open Ellavo");
    }
}
