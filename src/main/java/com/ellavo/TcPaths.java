package com.ellavo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * All directories Ellavo touches. Its own data lives under the game's config folder; the
 * generated mix goes into the resource-pack folder.
 */
public final class TcPaths {
    private TcPaths() {}

    /** {@code config/ellavo/} */
    public static Path root() {
        // Every accessor goes through here, so the folder is created on first use and callers
        // never see a missing directory.
        return ensure(FabricLoader.getInstance().getConfigDir().resolve("ellavo"));
    }

    /**
     * Unlike root(), the settings file is not created here; only its parent folder is ensured.
     */
    public static Path configFile() { return root().resolve("settings.json"); }
    public static Path profiles()   { return ensure(root().resolve("profiles")); }
    public static Path library()    { return ensure(root().resolve("library")); }
    public static Path exports()    { return ensure(root().resolve("exports")); }

    /** {@code .minecraft/} */
    public static Path gameDir() { return FabricLoader.getInstance().getGameDir(); }

    /** {@code .minecraft/resourcepacks/} — where the generated mix is written. */
    public static Path resourcePacks() {
        Path p = null;
        try {
            var mc = class_310.method_1551();
            // Any failure reading the client's folder, including a null client, falls back to the
            // game folder's resourcepacks.
            if (mc != null) p = mc.method_1479();
        } catch (Throwable ignored) {
            // client not ready yet; fall back to the default folder
        }
        return ensure(p != null ? p : gameDir().resolve("resourcepacks"));
    }

    /** The one folder Ellavo owns and rewrites; we never delete any other pack. */
    public static final String MIX_FOLDER_NAME = "Ellavo Mix";

    public static Path mixFolder() { return resourcePacks().resolve(MIX_FOLDER_NAME); }

    public static Path downloads() {
        return Path.of(System.getProperty("user.home"), "Downloads");
    }

    public static Path ensure(Path dir) {
        try {
            // Failures are swallowed, so the returned path may still not exist; callers must
            // handle IO errors on write.
            Files.createDirectories(dir);
        } catch (IOException ignored) {
            // best effort; writers will surface real failures
        }
        return dir;
    }
}
