/*
 * Drives apply and export end to end. Each test builds a game folder with four zipped packs,
 * starts the game on it, sets picks on the active profile and then works the screens as a player
 * would. One setup makes the base pack recoloured, swaps two swords to Red, makes the golden sword
 * clear and takes the hit sound from Pop, so a single mix covers recolouring, old path names,
 * replacement, animation metadata, filtering, sounds and credits. awaitApplied must follow every
 * apply, because the build runs in the background and only a written pack.mcmeta marks it
 * finished.
 */
package com.ellavo;

import com.ellavo.build.MixApplier;
import com.ellavo.build.MixBuilder;
import com.ellavo.profile.ProfileStore;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.ogg;
import static com.ellavo.GameHarness.png;
import static com.ellavo.GameHarness.zip;
import static org.junit.jupiter.api.Assertions.*;

/** Apply and export, and the mix they build. */
class ApplyTest {
    @TempDir Path dir;
    GameHarness game;
    Path mix;

    @BeforeEach
    void packs() throws Exception {
        game = new GameHarness(dir);
        mix = game.packs().resolve("Ellavo Mix");
        // Old is the base and holds the awkward cases: an old items/gold_sword path, an animated
        // 16x32 diamond sword with its .mcmeta, models, shaders and a font, and an entry whose
        // path climbs out of assets; none of them may reach the mix as they are.
        zip(game.packs().resolve("Old.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/items/gold_sword.png", png(16, 16, 0xFFFFFF00),
                "assets/minecraft/textures/blocks/obsidian.png", png(16, 16, 0xFFFF0000),
                "assets/minecraft/textures/item/diamond_sword.png", png(16, 32, 0xFF00FF00),
                "assets/minecraft/textures/item/diamond_sword.png.mcmeta", "{\"animation\":{}}",
                "assets/minecraft/models/item/gold_sword.json", "{}",
                "assets/minecraft/shaders/core/glint.vsh", "x",
                "assets/minecraft/font/default.json", "{}",
                "assets/../../escape.txt", "x"));
        // Red's iron sword is a 16x64 strip whose .mcmeta must follow it into the mix, while its
        // plain 16x16 diamond sword replaces Old's animated one.
        zip(game.packs().resolve("Red.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/item/diamond_sword.png", png(16, 16, 0xFFFF0000),
                "assets/minecraft/textures/item/iron_sword.png", png(16, 64, 0xFFFF0000),
                "assets/minecraft/textures/item/iron_sword.png.mcmeta", "{\"animation\":{\"frametime\":2}}"));
        zip(game.packs().resolve("Pop.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/sounds/damage/hit1.ogg", ogg()));
        // Hits has three distinct hit variants but is never picked; its bytes must not appear in
        // the mix.
        zip(game.packs().resolve("Hits.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/sounds/damage/hit1.ogg", "one", "assets/minecraft/sounds/damage/hit2.ogg", "two",
                "assets/minecraft/sounds/damage/hit3.ogg", "three"));
        game.start();
        // Picks go straight into the active profile rather than through the screens, so every test
        // starts from the same mix.
        Profile p = ProfileStore.active();
        p.basePack = "rp/Old.zip";
        // A hue of 120 turns Old's red obsidian green, which the first test expects as 0xFF00FF00
        // with every other setting at its default.
        p.baseAdjust.hue = 120;
        p.selections.put("textures/item/diamond_sword.png", new Selection("rp/Red.zip"));
        p.selections.put("textures/item/iron_sword.png", new Selection("rp/Red.zip"));
        // The key uses the item/golden_sword name while Old ships items/gold_sword, so this pick
        // only shows if the build maps the old path to the new one.
        p.getOrCreate("textures/item/golden_sword.png").adjust.opacity = 0;
        p.sounds.put("damage/hit", "rp/Pop.zip");
    }

    private BufferedImage image(String path) throws Exception {
        return ImageIO.read(mix.resolve("assets/minecraft/textures/" + path).toFile());
    }

    private void awaitApplied() {
        // pack.mcmeta alone could be left from an earlier build, which is why the second test
        // deletes the tree before its next apply; isBusy covers a build still writing.
        GameHarness.await(() -> !MixApplier.isBusy() && Files.exists(mix.resolve("pack.mcmeta")));
        // A fresh frame lets the screen show the finished state before its text is checked.
        game.frame();
    }

    @Test
    void applyBuildsTheMixEnablesItOnTopAndTurnsOff() throws Exception {
        // On the seventh tab, the S press with modifier 2 is what starts the apply here.
        game.frame().click("Ellavo").key('7').key('S', 2);
        awaitApplied();
        game.assertShows("Mix is live");
        game.assertShows("Ellavo Mix is on");
        // The mix must be the last entry of the list at field_1690.field_1887.
        assertEquals("file/Ellavo Mix", game.client.field_1690.field_1887.get(game.client.field_1690.field_1887.size() - 1));

        assertEquals(0xFF00FF00, image("block/obsidian.png").getRGB(0, 0), "the base is recoloured");
        // Opacity 0 makes ImageOps.pixel give alpha 255 × 0 = 0 for every pixel.
        assertEquals(0, image("item/golden_sword.png").getRGB(0, 0) >>> 24, "the 1.8 path is converted and made clear");
        assertEquals(0xFFFF0000, image("item/diamond_sword.png").getRGB(0, 0), "the swap");
        // Red's plain diamond sword replaced Old's animated one, so Old's .mcmeta must not be
        // carried along with it.
        assertFalse(Files.exists(mix.resolve("assets/minecraft/textures/item/diamond_sword.png.mcmeta")), "the base's stale .mcmeta");
        assertTrue(Files.readString(mix.resolve("assets/minecraft/textures/item/iron_sword.png.mcmeta")).contains("frametime"));
        for (String gone : new String[]{"models", "shaders", "font"})
            assertFalse(Files.exists(mix.resolve("assets/minecraft/" + gone)), gone);
        // The entry path with .. must not have written anything into the packs folder.
        assertFalse(Files.exists(game.packs().resolve("escape.txt")));
        // Pop ships only hit1, yet every hit1 to hit3 in the mix holds Pop's clip.
        for (int i = 1; i <= 3; i++)
            assertArrayEquals(ogg(), Files.readAllBytes(mix.resolve("assets/minecraft/sounds/damage/hit" + i + ".ogg")));
        assertTrue(Files.readString(mix.resolve("pack.mcmeta")).contains("\"min_format\": 75"));
        String credits = Files.readString(mix.resolve("CREDITS.txt"));
        // Credits count what each pack gave: Old its obsidian and converted golden sword, Red its
        // two swords, Pop one sound.
        assertTrue(credits.contains(" - Old (base): 2 texture(s)") && credits.contains(" - Red: 2 texture(s)")
                && credits.contains(" - Pop (sounds): 1 sound(s)"), credits);

        game.click("Turn off");
        // Turning off takes PACK_ID out of the same list.
        assertFalse(game.client.field_1690.field_1887.contains(MixApplier.PACK_ID));
        game.assertShows("Ellavo Mix is off");
    }

    @Test
    void theApplyKeyInGameAndClosingWithPendingChangesApplyToo() throws Exception {
        game.client.method_1507(null);
        EllaVoClient.applyKey.press();
        // One tick lets the client handle the pressed key binding.
        game.client.tick();
        awaitApplied();
        assertTrue(MixApplier.isEnabled());

        // Deleting the mix makes the pack.mcmeta check in awaitApplied wait for this second apply
        // instead of passing at once.
        MixBuilder.deleteTree(mix);
        game.client.method_1507(new com.ellavo.gui.EllaVoScreen(null));
        // Choosing the usual set leaves unapplied changes, so the last key press, which closes the
        // screen, is what triggers this apply.
        game.frame().key('3').click("Usual set").key(256);
        awaitApplied();
        assertTrue(Files.exists(mix.resolve("assets/minecraft/textures/item/diamond_sword.png")));
    }

    @Test
    void exportZipsTheAppliedMixAndAsksForAnApplyFirst() throws Exception {
        // Export before any apply is refused with a message.
        game.frame().click("Ellavo").key('7').click("Export .zip");
        game.assertShows("Apply the mix once before exporting.");
        game.click("Apply");
        awaitApplied();
        game.click("Export .zip");
        // Exports are named after the active profile, here Default.
        Path zip = dir.resolve("config/ellavo/exports/Ellavo - Default.zip");
        try (ZipFile z = new ZipFile(zip.toFile())) {
            assertNotNull(z.getEntry("pack.mcmeta"));
            assertNotNull(z.getEntry("CREDITS.txt"));
            assertNotNull(z.getEntry("assets/minecraft/textures/item/diamond_sword.png"));
        }
        // After writing, the exports folder is opened, and the game prints that.
        assertTrue(game.out().contains("Opening " + dir.resolve("config/ellavo/exports")));
    }
}
