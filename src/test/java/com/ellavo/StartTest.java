/*
 * Checks start-up and the editor's open and close flow through the game harness. Start must load
 * settings.json, create and activate a Default profile, scan the resource packs, register two key
 * bindings and add one Ellavo button to the class_442 screen. The second test opens the editor by
 * button and by key, switches tabs, types into the search field, survives a resize, and on Escape
 * saves the profile and settings and returns to the screen it came from.
 */
package com.ellavo;

import com.ellavo.config.TcConfig;
import com.ellavo.gui.EllaVoScreen;
import com.ellavo.library.PackLibrary;
import com.ellavo.profile.ProfileStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_433;
import net.minecraft.class_442;

import static com.ellavo.GameHarness.files;
import static com.ellavo.GameHarness.png;
import static org.junit.jupiter.api.Assertions.*;

class StartTest {
    @TempDir Path dir;

    @Test
    void startLoadsSettingsMakesDefaultProfileScansRegistersKeysAndAddsTheButton() throws Exception {
        GameHarness game = new GameHarness(dir);
        Files.createDirectories(dir.resolve("config/ellavo"));
        Files.writeString(dir.resolve("config/ellavo/settings.json"), "{\"accent\": -11760129}");
        GameHarness.zip(game.packs().resolve("Red.zip"), files("pack.mcmeta", "{}",
                "assets/minecraft/textures/item/diamond_sword.png", png(16, 16, 0xFFFF0000)));
        game.start();

        assertEquals(0xFF4C8DFF, TcConfig.get().accent);
        // With no profiles on disk, start writes Default.json and makes that profile active.
        assertTrue(Files.exists(dir.resolve("config/ellavo/profiles/Default.json")));
        assertEquals("Default", ProfileStore.active().name);
        assertEquals("Red", PackLibrary.get().packs.get(0).displayName);
        // Bindings are expected in order: open on J first, then apply with code -1, which means it
        // has no key by default.
        var keys = KeyBindingHelper.REGISTERED;
        assertEquals(2, keys.size());
        assertEquals("key.ellavo.open", keys.get(0).id);
        assertEquals("J", keys.get(0).method_16007().getString());
        assertEquals("key.ellavo.apply", keys.get(1).id);
        assertEquals(-1, keys.get(1).code);

        // Before the first frame the client holds a class_442 screen; the button is then looked up
        // by its label and must sit within 60 by 30 pixels of the top-left corner.
        assertInstanceOf(class_442.class, game.client.field_1755);
        game.frame();
        GameHarness.Text button = game.find("Ellavo");
        assertTrue(button.x() < 60 && button.y() < 30, "the button stands top-left");
        // After method_1507 is given a class_433, exactly one Ellavo button must be on it, so the
        // button is not added twice.
        game.client.method_1507(new class_433());
        assertEquals(1, Screens.getButtons(game.client.field_1755).stream()
                .filter(b -> b.message.getString().equals("Ellavo")).count());
    }

    @Test
    void editorOpensByButtonAndKeySwitchesTabsAndClosesBackToWhereItCameFrom() throws Exception {
        GameHarness game = new GameHarness(dir).start();
        game.frame().click("Ellavo");
        assertInstanceOf(EllaVoScreen.class, game.client.field_1755);
        EllaVoScreen screen = (EllaVoScreen) game.client.field_1755;

        // Digit keys switch tabs ('7' shows Appearance), and tab labels can also be clicked.
        game.key('7');
        game.assertShows("Appearance");
        game.click("Sounds");
        game.assertShows("All PvP sounds");
        game.key('1');
        // 'F' with modifier 2, which is Ctrl in GLFW, focuses the search field so that the typed
        // text lands in it.
        game.key('F', 2).type("sword");
        assertEquals("sword", screen.searchField.method_1882());
        // 256 is GLFW's Escape key; the first press only unfocuses the field and leaves the editor
        // open.
        game.key(256);
        assertSame(screen, game.client.field_1755, "Escape first leaves the field");
        // A resize rebuilds the screen, and the typed query must survive the rebuild.
        game.client.resize(900, 500);
        assertEquals("sword", screen.searchField.method_1882(), "a resize keeps typed text");
        // The active profile is changed directly, so the rp/none found in Default.json after
        // Escape proves that closing the editor saves it.
        ProfileStore.active().basePack = "rp/none";
        game.key(256);
        assertInstanceOf(class_442.class, game.client.field_1755);
        assertTrue(Files.readString(dir.resolve("config/ellavo/profiles/Default.json")).contains("rp/none"));
        assertTrue(Files.exists(dir.resolve("config/ellavo/settings.json")));

        // With no screen open, pressing J is acted on only at the next tick, which must open the
        // editor.
        game.client.method_1507(null);
        game.client.keyPressed('J', 0);
        game.client.tick();
        assertInstanceOf(EllaVoScreen.class, game.client.field_1755);
        // Opened from no screen, Escape must leave field_1755 null again.
        game.frame().key(256);
        assertNull(game.client.field_1755, "closed back into the game");
    }
}
