/*
 * Runs the Browse tab and the API client against a local HTTPS PacksMC server, started once for
 * the class on a free port. Its catalog holds 52 generated packs plus one with only an id and a
 * name, so paging, sorting, the resolution filter, search and absent fields can all be checked.
 * The server's keystore becomes the JVM trust store and its origin becomes ellavo.packsmc.url
 * before any request, so PacksMcApi reaches it without any change.
 */
package com.ellavo;

import com.ellavo.config.TcConfig;
import com.ellavo.packsmc.PacksMcApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PacksMcServer;

import static org.junit.jupiter.api.Assertions.*;

/** The Browse tab against the PacksMC stand-in on a free loopback port. */
class BrowseTest {
    @TempDir static Path dir;
    static PacksMcServer server;

    @BeforeAll
    static void serve() throws Exception {
        StringBuilder packs = new StringBuilder();
        // The numbers make each order distinct: downloads rise with i and likes fall, so Pack 52
        // leads by downloads and Pack 01 by likes; every fifth pack is named Sword, even ones are
        // 16x and odd ones 32x.
        for (int i = 1; i <= 52; i++) {
            packs.append(String.format("{\"id\":\"p%02d\",\"slug\":\"pack-%02d\",\"name\":\"%s %02d\",\"resolution\":\"%s\","
                            + "\"downloads\":%d,\"likes\":%d,\"author\":\"Maker\",\"added\":\"2026-01-%02d\","
                            + "\"thumbnailUrl\":\"/thumbs/p%02d.png\",\"downloadUrl\":\"/packs/pack-%02d\"},",
                    i, i, i % 5 == 0 ? "Sword" : "Pack", i, i % 2 == 0 ? "16x" : "32x", i * 10, 1000 - i * 10, i, i, i));
        }
        // Bare lacks slug, author, resolution and lists for the absent-field test; having no
        // trailing comma, it also closes the array.
        packs.append("{\"id\":\"bare\",\"name\":\"Bare\"}");
        Path catalog = Files.writeString(dir.resolve("catalog.json"),
                "{\"accounts\":{\"pmc_test\":\"tester\"},\"packs\":[" + packs + "]}");
        Path keystore = dir.resolve("localhost.p12");
        server = PacksMcServer.start(0, catalog, keystore);
        // The trust store is set before the first HTTPS connection, since the default SSL context
        // reads these properties only once.
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("ellavo.packsmc.url", server.origin() + "/api/v1");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void connectSearchSortFilterPageOpenAPackAndRemoveTheKey() throws Exception {
        GameHarness game = new GameHarness(dir.resolve("game")).start();
        game.frame().click("Ellavo").key('5');
        // A key without the pmc_ prefix is refused before any request, and nothing is saved.
        game.click("Paste your key").type("abc").click("Connect");
        game.assertShows("That doesn't look right. Keys start with pmc_");
        assertEquals("", TcConfig.get().apiKey);

        // A well-formed key the server does not know is refused with the server's message and is
        // not saved either.
        game.click("abc").clearField().type("pmc_nope").key(257);
        GameHarness.await(() -> game.frame().shows("This API key isn't valid"));
        assertEquals("", TcConfig.get().apiKey);

        game.click("pmc_nope").clearField().type("pmc_test").click("Connect");
        GameHarness.await(() -> game.frame().shows("Connected to PacksMC as tester"));
        GameHarness.await(() -> game.frame().shows("Pack 52"));
        // A smaller y is higher on screen, so this checks the default most-downloaded order.
        assertTrue(game.find("Pack 52").y() < game.find("Pack 41").y(), "most downloads first");
        GameHarness.Text card = game.find("Pack 52");
        // The thumbnail loads in the background; the check waits until a point on the card,
        // doubled to reach the frame image, turns black.
        GameHarness.await(() -> game.frame().image.getRGB((int) (card.x() + 13) * 2, (int) (card.y() - 20) * 2) == 0xFF000000);

        game.click("Most liked");
        GameHarness.await(() -> game.frame().shows("Pack 01"));
        game.click("32x");
        // With 32x only odd packs remain: Pack 02 goes and Pack 03 stays.
        GameHarness.await(() -> !game.frame().shows("Pack 02") && game.shows("Pack 03"));
        game.click("Any").click("Search packs on PacksMC").type("SWORD").key(257);
        // The search ignores case: SWORD finds Sword 05 and no Pack names.
        GameHarness.await(() -> !game.frame().shows("Pack 01") && game.shows("Sword 05"));
        // × clears the search text before the sort changes to Newest.
        game.click("\u00d7").click("Newest");
        GameHarness.await(() -> game.frame().shows("Load more") || game.shows("Pack 51"));
        // Scrolling far down brings Load more into view before it is clicked.
        game.client.mouseScrolled(500, 300, -1000);
        game.frame().click("Load more");
        // Scrolling repeats while the next page arrives, until Pack 01, the last by Newest, lies
        // within the visible height.
        GameHarness.await(() -> {
            game.client.mouseScrolled(500, 300, -1000);
            return game.frame().shows("Pack 01") && game.find("Pack 01").y() < 480;
        });

        game.click("Pack 01");
        // Opening a pack prints its downloadUrl resolved against the server origin.
        assertTrue(game.out().contains("Opening " + server.origin() + "/packs/pack-01"));
        game.assertShows("Opened \"Pack 01\" in your browser");

        // Removing the key on the seventh tab sends Browse back to its connect prompt.
        game.key('7').click("Remove key");
        assertEquals("", TcConfig.get().apiKey);
        game.key('5');
        game.assertShows("Connect PacksMC");
    }

    @Test
    void apiRefusalsCarryTheServersMessageAndAbsentFieldsReadEmpty() throws Exception {
        new GameHarness(dir.resolve("api")).start();
        TcConfig.get().apiKey = "pmc_other";
        // join wraps the ApiException in CompletionException; the message is the server's text as
        // it is.
        CompletionException e = assertThrows(CompletionException.class, () -> PacksMcApi.listPacks("", "downloads", "", null, 10).join());
        assertInstanceOf(PacksMcApi.ApiException.class, e.getCause());
        assertTrue(e.getCause().getMessage().startsWith("This API key isn't valid"));

        TcConfig.get().apiKey = "pmc_test";
        PacksMcApi.Page page = PacksMcApi.listPacks("bare", "downloads", "", null, 10).join();
        // A search matching one pack ends paging, while a 10-item page over all 53 packs has a
        // next cursor.
        assertNull(page.nextCursor());
        var bare = page.packs().get(0);
        assertEquals(java.util.List.of("", "", java.util.List.of()), java.util.List.of(bare.author(), bare.resolution(), bare.gamemodes()));
        assertNotNull(PacksMcApi.listPacks("", "downloads", "", null, 10).join().nextCursor());
    }
}
