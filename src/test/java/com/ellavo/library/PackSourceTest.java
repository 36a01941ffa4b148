/*
 * Checks what PackSource.index finds in zip and folder packs. The shallowest pack.mcmeta fixes the
 * pack root, and entries outside that root are ignored. Description text is flattened, legacy
 * texture paths are normalised together with their .mcmeta files, and sound files are grouped by
 * SoundPaths rules. An archive counts as a pack when it has pack.mcmeta or assets.
 */
package com.ellavo.library;

import com.ellavo.GameHarness;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.png;
import static org.junit.jupiter.api.Assertions.*;

/** What indexing a pack finds in it. */
class PackSourceTest {
    @TempDir Path dir;

    /**
     * Each pack gets the key rp/x, and indexing has to succeed for the test to go on.
     */
    private PackSource index(Path file, boolean zip) throws Exception {
        PackSource p = new PackSource("rp/x", "X", "resourcepacks", file, zip);
        assertTrue(p.index());
        return p;
    }

    @Test
    void theShallowestPackMcmetaMarksTheRootAndSiblingsStayOut() throws Exception {
        byte[] red = png(2, 2, 0xFFFF0000), blue = png(2, 2, 0xFF0000FF);
        // The mcmeta starts with a byte-order mark and holds a text-component array with a §
        // formatting code and an extra newline; the expected "Green line more" means the code is
        // dropped, the newline becomes a space and the parts are joined.
        PackSource p = index(GameHarness.zip(dir.resolve("a.zip"), files(
                "Pack/pack.mcmeta", "\uFEFF{\"pack\":{\"description\":[{\"text\":\"\u00a7aGreen\"},{\"text\":\" line\",\"extra\":[\"\\nmore\"]}]}}",
                "Pack/pack.png", red,
                "Pack/assets/minecraft/textures/item/bow.png", red,
                "Pack/Inner/pack.mcmeta", "{}",
                "Other/assets/minecraft/textures/item/arrow.png", blue)), true);
        assertEquals("Green line more", p.description);
        // The root's pack.png becomes the icon.
        assertNotNull(p.iconPng);
        assertTrue(p.has("textures/item/bow.png"));
        assertFalse(p.has("textures/item/arrow.png"));
        assertArrayEquals(red, p.readTexture("textures/item/bow.png"));
        assertFalse(p.legacy);
        // Entries written with backslashes must still resolve under forward-slash keys.
        PackSource dos = index(GameHarness.zip(dir.resolve("b.zip"), files(
                "pack.mcmeta", "{}", "assets\\minecraft\\textures\\item\\bow.png", red)), true);
        assertArrayEquals(red, dos.readTexture("textures/item/bow.png"), "entries named with backslashes are read");
    }

    @Test
    void oldPathsAreConvertedMetasFoundAndSoundsGrouped() throws Exception {
        // Indexed as a folder (zip false); the items/bow_standby texture marks the pack as legacy.
        PackSource p = index(GameHarness.folder(dir.resolve("old"), files(
                "pack.mcmeta", "{}",
                "assets/minecraft/textures/items/bow_standby.png", png(2, 4, 0xFFFFFFFF),
                "assets/minecraft/textures/items/bow_standby.png.mcmeta", "{\"animation\":{}}",
                "assets/minecraft/sounds/damage/hit1.ogg", "a",
                "assets/minecraft/sounds/damage/hit2.ogg", "b",
                "assets/minecraft/sounds/ambient/cave (1).ogg", "c")), false);
        assertTrue(p.legacy);
        assertTrue(p.has("textures/item/bow.png"));
        // The animation .mcmeta follows its texture to the renamed key.
        assertEquals("{\"animation\":{}}", new String(p.readMeta("textures/item/bow.png")));
        // Both numbered hit variants fall into group damage/hit; file order is not fixed, so the
        // list is sorted before comparing.
        assertEquals(List.of("damage/hit1.ogg", "damage/hit2.ogg"), p.soundFiles("damage/hit").stream().sorted().toList());
        assertArrayEquals("b".getBytes(), p.readSound("damage/hit2.ogg"));
        List<String> groups = new java.util.ArrayList<>();
        p.soundGroups().forEach(groups::add);
        // "cave (1).ogg" gets no group, so soundGroups yields only damage/hit.
        assertEquals(List.of("damage/hit"), groups, "a name with a space or bracket is skipped");
    }

    @Test
    void anArchiveWithoutPackMcmetaOrAssetsIsNoPack() throws Exception {
        PackSource p = new PackSource("rp/j", "J", "resourcepacks",
                GameHarness.zip(dir.resolve("j.zip"), files("readme.txt", "hi")), true);
        // With neither pack.mcmeta nor assets, index returns false.
        assertFalse(p.index());
        // Assets with no pack.mcmeta are still enough to index as a pack.
        PackSource loose = index(GameHarness.zip(dir.resolve("l.zip"), files(
                "assets/minecraft/textures/item/bow.png", png(2, 2, 0xFFFFFFFF))), true);
        assertTrue(loose.has("textures/item/bow.png"));
    }
}
