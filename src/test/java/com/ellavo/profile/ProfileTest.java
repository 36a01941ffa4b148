/*
 * Covers Profile cleanup and copy, ProfileStore file handling, and loading TcConfig settings. The
 * store tests use a harness that only sets up the temporary game folder. TcConfig.load runs before
 * ProfileStore.load because the active profile is chosen by the activeProfile name in
 * settings.json. The settings test checks that malformed or empty files fall back to defaults.
 */
package com.ellavo.profile;

import com.ellavo.GameHarness;
import com.ellavo.config.TcConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Profiles, their store and the settings file. */
class ProfileTest {
    @TempDir Path dir;

    @Test
    void cleanupDropsEmptyPicksAndKeepsColourOnlyOnes() {
        Profile p = new Profile();
        p.selections.put("empty", new Selection());
        Selection bare = new Selection();
        bare.adjust = null;
        p.selections.put("bare", bare);
        Selection picked = new Selection("rp/a");
        picked.adjust = null;
        p.selections.put("picked", picked);
        p.getOrCreate("tinted").adjust.hue = 10;
        p.sounds.put("damage/hit", null);
        p.baseAdjust = null;
        p.cleanup();
        assertEquals(List.of("picked", "tinted"), List.copyOf(p.selections.keySet()));
        assertNotNull(picked.adjust);
        assertTrue(p.sounds.isEmpty());
        assertNotNull(p.baseAdjust);
    }

    @Test
    void aCopyIsIndependentOfItsSource() {
        Profile p = new Profile();
        p.basePack = "rp/base";
        p.baseAdjust.hue = 5;
        p.getOrCreate("k").adjust.opacity = 0;
        p.sounds.put("damage/hit", "rp/s");
        Profile c = p.copy("Copy");
        c.get("k").adjust.opacity = 50;
        c.baseAdjust.hue = 7;
        c.sounds.clear();
        assertEquals(List.of("Copy", "rp/base"), List.of(c.name, c.basePack));
        assertEquals(0, p.get("k").adjust.opacity);
        assertEquals(5, p.baseAdjust.hue);
        assertEquals("rp/s", p.sounds.get("damage/hit"));
    }

    @Test
    void storeNamesFilesSafelySkipsBadOnesAndKeepsTheLastProfile() throws Exception {
        // broken.json fails to parse and is skipped; b.json loads under its inner name "beta",
        // which settings makes active even though the file name differs.
        new GameHarness(dir);
        Path profiles = dir.resolve("config/ellavo/profiles");
        Files.createDirectories(profiles);
        Files.writeString(profiles.resolve("broken.json"), "{not json");
        Files.writeString(profiles.resolve("b.json"), "{\"name\":\"beta\"}");
        Files.writeString(dir.resolve("config/ellavo/settings.json"), "{\"activeProfile\":\"beta\"}");
        TcConfig.load();
        ProfileStore.load();
        assertEquals(List.of("beta"), ProfileStore.all().stream().map(p -> p.name).toList());
        assertEquals("beta", ProfileStore.active().name);

        // Characters that are not safe in file names become underscores ("a/b?" gives a_b_.json),
        // and a blank name falls back to profile.json; "   " sorts first because a space orders
        // before letters.
        Profile odd = ProfileStore.create("a/b?", null);
        ProfileStore.create("   ", null);
        assertTrue(Files.exists(profiles.resolve("a_b_.json")));
        assertTrue(Files.exists(profiles.resolve("profile.json")));
        assertEquals("   ", ProfileStore.all().get(0).name, "sorted by name");

        ProfileStore.delete(odd);
        assertFalse(Files.exists(profiles.resolve("a_b_.json")));
        // Deleting every profile still leaves exactly one in the store, and that one is active.
        for (Profile p : List.copyOf(ProfileStore.all())) ProfileStore.delete(p);
        assertEquals(1, ProfileStore.all().size());
        assertSame(ProfileStore.all().get(0), ProfileStore.active());
    }

    @Test
    void aCorruptOrEmptySettingsFileGivesDefaults() throws Exception {
        new GameHarness(dir);
        Path f = dir.resolve("config/ellavo/settings.json");
        Files.createDirectories(f.getParent());
        for (String bad : new String[]{"{\"accent\": \"violet\"", ""}) {
            Files.writeString(f, bad);
            TcConfig.load();
            assertEquals(0xFF7C5CFF, TcConfig.get().accent);
            assertTrue(TcConfig.get().applyOnClose);
        }
        // A file with only textShadow keeps the defaults for every other setting.
        Files.writeString(f, "{\"textShadow\": true}");
        TcConfig.load();
        assertTrue(TcConfig.get().textShadow);
        assertTrue(TcConfig.get().skipLegacyGui, "missing settings keep their defaults");
        // A key padded with spaces still counts as set.
        TcConfig.get().apiKey = "  pmc_x ";
        assertTrue(TcConfig.get().hasApiKey());
    }
}
