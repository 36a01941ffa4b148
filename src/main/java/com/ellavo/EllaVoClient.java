/*
 * Sets up the client side once at startup: settings, profiles and the pack library are loaded
 * before anything can use them, then two key bindings are registered. A tick handler turns key
 * presses into actions: it opens the Ellavo screen or applies the active profile through
 * MixApplier. A screen-init hook adds an Ellavo button to the title and pause screens.
 */
package com.ellavo;

import com.ellavo.build.MixApplier;
import com.ellavo.config.TcConfig;
import com.ellavo.gui.EllaVoScreen;
import com.ellavo.library.PackLibrary;
import com.ellavo.profile.ProfileStore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_442;
import org.lwjgl.glfw.GLFW;

/** Client entrypoint: loads settings, wires the two keys, and adds a button to the title and pause screens. */
public class EllaVoClient implements ClientModInitializer {
    public static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("ellavo", "main"));

    public static class_304 openKey;
    public static class_304 applyKey;

    @Override
    public void onInitializeClient() {
        // Loading state first means that when the tick handler calls ProfileStore.active(), the
        // profiles are already loaded.
        TcConfig.load();
        ProfileStore.load();
        PackLibrary.rescan();

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ellavo.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, CATEGORY));
        // Unbound by default; set it in Controls if wanted.
        applyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ellavo.apply", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Presses are polled in a loop so all queued presses are consumed this tick; presses
            // made while another screen is open are drained and dropped.
            while (openKey.method_1436()) {
                if (client.field_1755 == null) client.method_1507(new EllaVoScreen(null));
            }
            while (applyKey.method_1436()) {
                // Skipping while busy avoids the failed future that apply returns when a build is
                // still running.
                if (!MixApplier.isBusy()) MixApplier.apply(ProfileStore.active());
            }
        });

        // A top-left button on the title and pause screens.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof class_442 || screen instanceof class_433)) return;
            // The button passes the current screen to EllaVoScreen, while the key path passes
            // null.
            Screens.getButtons(screen).add(
                    class_4185.method_46430(class_2561.method_43470("Ellavo"), b -> client.method_1507(new EllaVoScreen(screen)))
                            .method_46434(6, 6, 90, 20).method_46431());
        });
    }

    public static String openKeyName() {
        // Before registration openKey is null, so the default key's label is returned instead.
        return openKey == null ? "J" : openKey.method_16007().getString();
    }
}
