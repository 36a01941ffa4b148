/*
 * Keeps every profile in one static list sorted case-insensitively by name, plus the active
 * profile. Both are filled lazily by load the first time all or active is called. Each profile
 * lives in its own pretty-printed JSON file named from a sanitised form of its name, and read and
 * write errors are swallowed. The active name is persisted in TcConfig, so load picks it again and
 * otherwise falls back to the first profile in sort order.
 */
package com.ellavo.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellavo.TcPaths;
import com.ellavo.config.TcConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Loads/saves profiles (*.json in the profiles directory) and tracks the active one. */
public final class ProfileStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Profile> PROFILES = new ArrayList<>();
    private static Profile active;

    private ProfileStore() {}

    public static void load() {
        PROFILES.clear();
        try (var ds = Files.newDirectoryStream(TcPaths.profiles(), "*.json")) {
            for (Path p : ds) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    Profile prof = GSON.fromJson(r, Profile.class);
                    // Files that parse to null or have no name are skipped, as is any file that
                    // throws while being read.
                    if (prof == null || prof.name == null) continue;
                    prof.cleanup();
                    PROFILES.add(prof);
                } catch (Exception ignored) {}
            }
        } catch (IOException ignored) {}
        // When no file yields a profile, a fresh one named Default is added, so the list is never
        // empty after load.
        if (PROFILES.isEmpty()) {
            Profile def = new Profile();
            PROFILES.add(def);
            // An unreadable default file is kept rather than overwritten.
            if (!Files.exists(file(def.name))) save(def);
        }
        PROFILES.sort(Comparator.comparing(p -> p.name.toLowerCase()));
        String want = TcConfig.get().activeProfile;
        // The match here is exact and case-sensitive, unlike exists. An unmatched or null name
        // selects the first profile.
        active = PROFILES.stream().filter(p -> p.name.equals(want)).findFirst().orElse(PROFILES.get(0));
    }

    public static List<Profile> all() {
        // active doubles as the loaded flag, because load always sets it to a non-null profile.
        if (active == null) load();
        return PROFILES;
    }

    public static Profile active() {
        if (active == null) load();
        return active;
    }

    public static void setActive(Profile p) {
        active = p;
        TcConfig.get().activeProfile = p.name;
        TcConfig.get().save();
    }

    public static boolean exists(String name) {
        return all().stream().anyMatch(p -> p.name.equalsIgnoreCase(name));
    }

    public static Profile create(String name, Profile copyFrom) {
        Profile p = copyFrom == null ? new Profile() : copyFrom.copy(name);
        // Assigned again because the new Profile() branch would otherwise keep the name Default.
        p.name = name;
        PROFILES.add(p);
        PROFILES.sort(Comparator.comparing(x -> x.name.toLowerCase()));
        save(p);
        return p;
    }

    public static void delete(Profile p) {
        // Refuses to delete when only one profile remains. The file is removed by its sanitised
        // name, and failures are ignored.
        if (PROFILES.size() <= 1) return; // keep at least one
        PROFILES.remove(p);
        try { Files.deleteIfExists(file(p.name)); } catch (IOException ignored) {}
        // Switches to the first profile in sort order and persists that choice in the config.
        if (active == p) setActive(PROFILES.get(0));
    }

    public static void save(Profile p) {
        // Runs on the live object, so saving also prunes empty selections from memory.
        p.cleanup();
        try (Writer w = Files.newBufferedWriter(file(p.name), StandardCharsets.UTF_8)) {
            GSON.toJson(p, w);
        } catch (IOException ignored) {}
    }

    public static void saveActive() { save(active()); }

    private static Path file(String name) {
        // Characters other than letters, digits, space, underscore, dot and hyphen become
        // underscores, so "My/Pack!" maps to "My_Pack_.json". Distinct names can therefore share
        // one file.
        String safe = name.replaceAll("[^A-Za-z0-9 _.-]", "_").trim();
        // A name that trims to empty is stored as profile.json.
        if (safe.isEmpty()) safe = "profile";
        return TcPaths.profiles().resolve(safe + ".json");
    }
}
