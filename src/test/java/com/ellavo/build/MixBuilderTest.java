/*
 * Builds the "Ellavo Mix" pack from one profile and checks how vanilla picks interact with a base
 * pack. The base pack writes a bow and a hit sound. The profile then picks vanilla for the bow and
 * the hit sound, only recolours the arrow, and asks the base pack for a mace it does not have. The
 * vanilla source passed to MixBuilder.build is a lambda that returns white for any PNG path and
 * null otherwise. The test checks the written files, the counts in the Result, and the lines in
 * CREDITS.txt.
 */
package com.ellavo.build;

import com.ellavo.GameHarness;
import com.ellavo.library.PackLibrary;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_310;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.png;
import static org.junit.jupiter.api.Assertions.*;

class MixBuilderTest {
    @TempDir Path dir;

    @Test
    void vanillaPicksComeFromTheGameAndRemoveWhatTheBaseWrote() throws Exception {
        GameHarness game = new GameHarness(dir);
        GameHarness.zip(game.packs().resolve("Base.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/item/bow.png", png(2, 2, 0xFF00FF00),
                "assets/minecraft/sounds/damage/hit1.ogg", "base"));
        new class_310();
        GameHarness.rescan();
        Profile p = new Profile();
        p.basePack = "rp/Base.zip";
        // A "vanilla" pick overrides the base pack's bow with the lambda's bytes.
        p.selections.put("textures/item/bow.png", new Selection("vanilla"));
        // The arrow has no source, only opacity 0, so it is built from vanilla and recoloured.
        p.getOrCreate("textures/item/arrow.png").adjust.opacity = 0;
        // The base pack has no mace, so nothing is written for it and it is not counted.
        p.selections.put("textures/item/mace.png", new Selection("rp/Base.zip"));
        // Picking vanilla for a sound group removes the files the base pack wrote for that group
        // instead of writing new ones.
        p.sounds.put("damage/hit", "vanilla");
        byte[] white = png(2, 2, 0xFFFFFFFF);

        MixBuilder.Result r = MixBuilder.build(p, PackLibrary.get(), path -> path.endsWith(".png") ? white : null);
        Path mc = dir.resolve("resourcepacks/Ellavo Mix/assets/minecraft");
        assertArrayEquals(white, Files.readAllBytes(mc.resolve("textures/item/bow.png")));
        // Shifting by 24 keeps the alpha byte, which must be 0 after the opacity change.
        assertEquals(0, com.ellavo.image.ImageOps.decode(Files.readAllBytes(mc.resolve("textures/item/arrow.png"))).getRGB(0, 0) >>> 24);
        assertFalse(Files.exists(mc.resolve("textures/item/mace.png")), "the pack has no mace");
        assertFalse(Files.exists(mc.resolve("sounds/damage/hit1.ogg")));
        // The count is 2, for the bow and the arrow; the bow is counted once even though both the
        // base pack and vanilla wrote it.
        assertEquals(2, r.textures(), "the bow the base wrote and vanilla replaced counts once");
        assertEquals(0, r.sounds());
        String credits = Files.readString(dir.resolve("resourcepacks/Ellavo Mix/CREDITS.txt"));
        assertTrue(credits.contains(" - Vanilla: 1 texture(s)") && credits.contains(" - Vanilla (recoloured): 1 texture(s)"), credits);
    }
}
