/*
 * Drives the packs tab through the game harness, which builds a temporary game folder. The first
 * test puts zip, nested-zip, folder, legacy-layout and duplicated packs into resourcepacks and the
 * library folder, then checks the listing, badges, filter buttons, folder buttons and a rescan.
 * The second test checks that importing from Downloads copies only new, valid pack zips. Both
 * tests read results through PackLibrary keys, which are "rp/" plus the file name for
 * resourcepacks and "lib/" plus the file name for the library.
 */
package com.ellavo;

import com.ellavo.library.PackLibrary;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.meta;
import static com.ellavo.GameHarness.png;
import static com.ellavo.GameHarness.zip;
import static org.junit.jupiter.api.Assertions.*;

class LibraryTest {
    @TempDir Path dir;

    /**
     * Starts the game, renders a frame, opens the editor with the Ellavo button and presses '4' to
     * switch tabs; the tests in this class then run on that tab.
     */
    private GameHarness packsTab(GameHarness game) throws Exception {
        game.start().frame().click("Ellavo").key('4');
        return game;
    }

    @Test
    void packsTabListsEveryKindOfPackOnceWithBadgesFiltersAndFolders() throws Exception {
        GameHarness game = new GameHarness(dir);
        // One 16x16 image stands in for every texture, because only the entry paths matter to
        // these checks.
        byte[] red = png(16, 16, 0xFFFF0000);
        zip(game.packs().resolve("Red.zip"), files("pack.mcmeta", meta("\u00a7cRed swords"),
                "assets/minecraft/textures/item/diamond_sword.png", red));
        // pack.mcmeta sits one folder deep here, yet the pack must still be listed once as
        // "Nested" with its description.
        zip(game.packs().resolve("Nested.zip"), files("Nested/pack.mcmeta", meta("Inside a folder"),
                "Nested/assets/minecraft/textures/item/iron_sword.png", red));
        GameHarness.folder(game.packs().resolve("Green"), files("pack.mcmeta", meta("A folder pack"),
                "assets/minecraft/textures/item/bow.png", red, "assets/minecraft/textures/item/arrow.png", red));
        zip(game.packs().resolve("Old.zip"), files("pack.mcmeta", meta("Old pack"),
                "assets/minecraft/textures/items/gold_sword.png", red));
        // The same zip goes into both resourcepacks and the library folder; the checks below
        // expect one entry, owned by the library.
        Path shared = zip(game.packs().resolve("Shared.zip"), files("pack.mcmeta", meta("Both places"),
                "assets/minecraft/textures/item/mace.png", red));
        Files.createDirectories(dir.resolve("config/ellavo/library"));
        Files.copy(shared, dir.resolve("config/ellavo/library/Shared.zip"));
        packsTab(game);

        // Exactly one text per pack name, so neither the nested root nor the duplicated Shared zip
        // may produce a second row.
        for (String name : new String[]{"Red", "Nested", "Green", "Old", "Shared"})
            assertEquals(1, game.texts.stream().filter(t -> t.s().equals(name)).count(), name);
        game.assertShows("Red swords");
        game.assertShows("Inside a folder");
        // "2 textures" can only come from Green, the one pack holding two textures (bow and
        // arrow).
        game.assertShows("2 textures");
        game.assertShows("1.8");
        game.assertShows("Imported");
        assertEquals("library", PackLibrary.get().pack("lib/Shared.zip").origin);
        assertTrue(PackLibrary.get().pack("rp/Old.zip").has("textures/item/golden_sword.png"));

        // Filter button labels carry counts: Imported counts Shared alone, and Resource packs
        // counts 4 because Shared is not counted again under resourcepacks.
        game.click("Imported 1");
        assertTrue(game.shows("Shared") && !game.shows("Red swords"));
        game.click("Resource packs 4");
        assertTrue(game.shows("Red swords") && !game.texts.stream().anyMatch(t -> t.s().equals("Shared")));

        // The folder buttons are checked through the "Opening <path>" line they write to the
        // harness output.
        game.click("Library folder");
        assertTrue(game.out().contains("Opening " + dir.resolve("config/ellavo/library")));
        game.click("resourcepacks");
        assertTrue(game.out().contains("Opening " + dir.resolve("resourcepacks")));

        // Later.zip appears only after the first scan, so it is listed only after Rescan; the scan
        // finishes asynchronously, so the test awaits the key before rendering again.
        zip(game.packs().resolve("Later.zip"), files("pack.mcmeta", meta("Added later"),
                "assets/minecraft/textures/item/bow.png", red));
        game.click("Rescan");
        GameHarness.await(() -> PackLibrary.get().pack("rp/Later.zip") != null);
        game.frame().frame();
        game.assertShows("Added later");
    }

    @Test
    void importDownloadsCopiesOnlyNewPackZipsThenSaysWhenThereAreNone() throws Exception {
        GameHarness game = new GameHarness(dir);
        byte[] red = png(16, 16, 0xFFFF0000);
        zip(game.packs().resolve("Known.zip"), files("pack.mcmeta", "{}", "assets/minecraft/textures/item/bow.png", red));
        // A Downloads folder under the temporary directory's home folder is where the import
        // looks.
        Path downloads = dir.resolve("home/Downloads");
        zip(downloads.resolve("New Kit.zip"), files("pack.mcmeta", "{}", "assets/minecraft/textures/item/mace.png", red));
        // Known.zip is skipped because resourcepacks already has that name; NoMeta.zip and
        // NoAssets.zip are skipped because each lacks pack.mcmeta or an assets folder. Import is
        // thus stricter than indexing, which accepts assets without pack.mcmeta.
        zip(downloads.resolve("Known.zip"), files("pack.mcmeta", "{}", "assets/minecraft/textures/item/mace.png", red));
        zip(downloads.resolve("NoMeta.zip"), files("assets/minecraft/textures/item/mace.png", red));
        zip(downloads.resolve("NoAssets.zip"), files("pack.mcmeta", "{}", "readme.txt", "hi"));
        packsTab(game);

        game.click("Import downloads");
        GameHarness.await(() -> PackLibrary.get().pack("lib/New Kit.zip") != null);
        game.frame();
        game.assertShows("New Kit");
        // The library folder must hold New Kit.zip and nothing else; try-with-resources closes the
        // directory stream.
        try (var files = Files.list(dir.resolve("config/ellavo/library"))) {
            assertEquals(java.util.List.of("New Kit.zip"), files.map(p -> p.getFileName().toString()).toList());
        }

        // A second import finds nothing new because New Kit.zip is already in the library, and the
        // message appears asynchronously, so frames are polled until it shows.
        game.click("Import downloads");
        GameHarness.await(() -> game.frame().shows("No new resource packs in Downloads"));
    }
}
