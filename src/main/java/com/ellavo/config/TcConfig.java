/*
 * Keeps the client's settings as public fields of one shared instance, read from a JSON file at
 * TcPaths.configFile() with Gson and written back pretty-printed. get() loads lazily on first use,
 * and load() falls back to a fresh default object when the file is missing, empty or can't be
 * parsed. Keys absent from the JSON keep their declared defaults. Callers change fields directly
 * and then call save().
 */
package com.ellavo.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellavo.TcPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Simple JSON-backed configuration for the client. */
public class TcConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get() or load(). load() keeps an existing instance if the file is
     * missing.
     */
    private static TcConfig instance;

    /** PacksMC API key, starts with pmc_. */
    public String apiKey = "";

    public String activeProfile = "Default";

    /** Accent color, ARGB. */
    public int accent = 0xFF7C5CFF;

    /** Panel background alpha 0..255. */
    public int backgroundAlpha = 225;

    public int iconSize = 1;

    public boolean textShadow = false;
    public boolean showPaths = true;
    public boolean compactSidebar = false;
    public boolean applyOnClose = true;
    public boolean scanDownloads = true;
    public boolean showVanillaSource = true;
    public boolean skipLegacyGui = true;

    /** Browse tab: last chosen sort ("downloads" | "likes" | "recent"). */
    public String browseSort = "downloads";
    /** Browse tab: resolution filter, "" = any. */
    public String browseResolution = "";

    public static TcConfig get() {
        if (instance == null) load();
        return instance;
    }

    public static void load() {
        Path f = TcPaths.configFile();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                instance = GSON.fromJson(r, TcConfig.class);
            } catch (Exception e) {
                // A read or parse failure is dropped so the defaults below take over.
                instance = null;
            }
        }
        // Also covers fromJson returning null for an empty file.
        if (instance == null) instance = new TcConfig();
    }

    public void save() {
        // Overwrites the whole file. I/O errors are swallowed, so callers get no sign that a save
        // failed.
        try (Writer w = Files.newBufferedWriter(TcPaths.configFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, w);
        } catch (IOException ignored) {}
    }

    public boolean hasApiKey() {
        // Surrounding whitespace is allowed; null, empty or any value without the pmc_ prefix
        // counts as no key.
        return apiKey != null && apiKey.trim().startsWith("pmc_");
    }
}
