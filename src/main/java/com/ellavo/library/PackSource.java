package com.ellavo.library;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One scanned texture pack (RP folder, zip, or imported archive). Only the zip central directory,
 * entry paths and the pack icon are held in memory after scanning — texture and sound bytes
 * are read on demand through {@link #readRel}.
 */
public class PackSource implements Closeable {

    public final String id;
    public final String displayName;
    /** "resourcepacks" (currently installed) or "library" (imported earlier). */
    public final String origin;
    public final Path path;
    public final boolean zip;

    public String description = "";
    public byte[] iconPng;
    public boolean legacy; // ships textures/items or textures/blocks

    private ZipFile zipFile;
    /** Pack root inside the archive/folder (e.g. "" or "Pack/"). */
    private String prefix = "";
    /** Paths relative to prefix, starting with "assets/". */
    private final List<String> assetEntries = new ArrayList<>();
    /** normalized texture key → path relative to prefix. */
    private final Map<String, String> textures = new HashMap<>();
    /** normalized mcmeta key → relative mcmeta path. */
    private final Map<String, String> metas = new HashMap<>();
    /** soundRelPath ("random/click.ogg") → relative path. */
    private final Map<String, String> sounds = new HashMap<>();
    /** soundGroup → its variant files (e.g. random/click.ogg, random/click2.ogg). */
    private final Map<String, List<String>> soundGroups = new HashMap<>();
    /** normalised archive path → the entry name as stored, where the two differ. */
    private final Map<String, String> storedNames = new HashMap<>();

    PackSource(String id, String displayName, String origin, Path path, boolean zip) {
        this.id = id;
        this.displayName = displayName;
        this.origin = origin;
        this.path = path;
        this.zip = zip;
    }

    /** Opens the archive (if zip) and indexes entries. Returns false when not actually a pack. */
    boolean index() throws IOException {
        List<String> all = new ArrayList<>();
        if (zip) {
            zipFile = new ZipFile(path.toFile());
            for (Enumeration<? extends ZipEntry> en = zipFile.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                // Backslash separators written by some zip tools are normalised, so all the prefix
                // checks below can use '/'.
                String n = e.getName().replace('\\', '/');
                if (!e.isDirectory()) all.add(n);
                if (!n.equals(e.getName())) storedNames.put(n, e.getName());
            }
        } else {
            try (Stream<Path> s = Files.walk(path)) {
                s.filter(Files::isRegularFile)
                        .forEach(f -> all.add(path.relativize(f).toString().replace('\\', '/')));
            }
        }
        // The shortest prefix wins, e.g. "pack.mcmeta" (prefix "") beats "Pack/pack.mcmeta"
        // (prefix "Pack/").
        String best = null; // shallowest pack.mcmeta marks the pack root
        for (String n : all) {
            if (!(n.equals("pack.mcmeta") || n.endsWith("/pack.mcmeta"))) continue;
            String pre = n.substring(0, n.length() - "pack.mcmeta".length());
            if (best == null || pre.length() < best.length()) best = pre;
        }
        if (best == null) {
            // No pack.mcmeta anywhere: accept loose asset dumps at archive root.
            boolean hasAssets = all.stream().anyMatch(n -> n.startsWith("assets/minecraft/"));
            // If false is returned here, the caller closes the already-opened ZipFile.
            if (!hasAssets) return false;
            best = "";
        }
        prefix = best;
        for (String n : all) {
            // With a non-empty prefix, files outside the pack root are ignored, including sibling
            // packs in the same archive.
            if (!n.startsWith(prefix)) continue;
            String rel = n.substring(prefix.length());
            if (!rel.startsWith("assets/")) continue;
            assetEntries.add(rel);
            String lower = rel.toLowerCase();
            if (lower.startsWith("assets/minecraft/textures/items/")
                    || lower.startsWith("assets/minecraft/textures/blocks/")) legacy = true;
            if (lower.startsWith("assets/minecraft/sounds/") && lower.endsWith(".ogg")) {
                // grouped here; the snapshot keeps only recognised PvP groups
                String file = lower.substring("assets/minecraft/sounds/".length());
                String group = SoundPaths.group(file);
                // The first file seen for a path wins. putIfAbsent also keeps a duplicate path
                // from being added twice to its group.
                if (group != null && sounds.putIfAbsent(file, rel) == null) {
                    soundGroups.computeIfAbsent(group, g -> new ArrayList<>()).add(file);
                }
                continue;
            }
            if (!lower.startsWith("assets/minecraft/textures/")) continue;
            String mcRel = rel.substring("assets/minecraft/".length());
            if (lower.endsWith(".png")) {
                // For .png files, mcRel is normalised into a texture key, and the first entry for
                // a key wins.
                textures.putIfAbsent(TexturePaths.normalize(mcRel), rel);
            } else if (lower.endsWith(".png.mcmeta")) {
                // For .png.mcmeta files the key keeps its ".mcmeta" suffix, which is why readMeta
                // appends ".mcmeta" before looking it up.
                metas.putIfAbsent(TexturePaths.normalize(mcRel), rel);
            }
        }
        byte[] icon = readRel("pack.png");
        // Icons of 2,000,000 bytes or more are not kept in memory.
        if (icon != null && icon.length < 2_000_000) iconPng = icon;
        byte[] meta = readRel("pack.mcmeta");
        if (meta != null) description = parseDescription(meta);
        // Any asset entry is enough, so a pack with only sounds or fonts still counts.
        return !textures.isEmpty() || !assetEntries.isEmpty();
    }

    private static String parseDescription(byte[] meta) {
        try {
            String s = new String(meta, StandardCharsets.UTF_8);
            // A leading UTF-8 byte-order mark is stripped here, because the JSON parser would
            // reject it.
            if (!s.isEmpty() && s.charAt(0) == '\uFEFF') s = s.substring(1);
            JsonObject o = JsonParser.parseString(s).getAsJsonObject().getAsJsonObject("pack");
            JsonElement d = o.get("description");
            return stripFormatting(flatten(d));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Flattens a text component (a string, an array, or an object with text and extra) into plain
     * text, dropping all styling.
     */
    private static String flatten(JsonElement d) {
        if (d == null || d.isJsonNull()) return "";
        if (d.isJsonPrimitive()) return d.getAsString();
        StringBuilder sb = new StringBuilder();
        if (d.isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray()) sb.append(flatten(e));
        } else if (d.isJsonObject()) {
            JsonObject o = d.getAsJsonObject();
            if (o.has("text")) sb.append(flatten(o.get("text")));
            if (o.has("extra")) sb.append(flatten(o.get("extra")));
        }
        return sb.toString();
    }

    public static String stripFormatting(String s) {
        // Removes each '§' together with the single character after it, then folds newlines into
        // spaces.
        return s.replaceAll("§.", "").replace('\n', ' ').trim();
    }

    public int textureCount() {
        return textures.size();
    }

    public boolean has(String key) {
        return textures.containsKey(key);
    }

    public Iterable<String> textureKeys() {
        return textures.keySet();
    }

    /** All asset-tree files (paths relative to this pack's root, e.g. assets/minecraft/font/default.json). */
    public List<String> assetEntries() {
        return assetEntries;
    }

    public Iterable<String> soundGroups() {
        return soundGroups.keySet();
    }

    public boolean hasSound(String group) {
        return soundGroups.containsKey(group);
    }

    public List<String> soundFiles(String group) {
        return soundGroups.getOrDefault(group, List.of());
    }

    /** Bytes of one concrete sound file (a {@link SoundPaths} variant), or null. */
    public byte[] readSound(String file) {
        String rel = sounds.get(file);
        return rel == null ? null : readRel(rel);
    }

    public byte[] readTexture(String key) {
        String rel = textures.get(key);
        return rel == null ? null : readRel(rel);
    }

    /** Animation mcmeta bytes for a texture key, or null. */
    public byte[] readMeta(String key) {
        String rel = metas.get(key + ".mcmeta");
        return rel == null ? null : readRel(rel);
    }

    public byte[] readRel(String rel) {
        try {
            if (zip) {
                ZipFile zf = zipFile;
                if (zf == null) return null;
                // Entries are stored under the full archive path, so the pack-root prefix is added
                // back here, and the name looked up as stored.
                ZipEntry e = zf.getEntry(storedNames.getOrDefault(prefix + rel, prefix + rel));
                if (e == null) return null;
                try (InputStream in = zf.getInputStream(e)) {
                    return in.readAllBytes();
                }
            }
            Path f = path.resolve(prefix).resolve(rel);
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        } catch (IOException | IllegalStateException e) {
            return null; // unreadable entry or closed archive
        }
    }

    @Override
    public void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ignored) {}
            // Setting the field to null makes close() idempotent and makes later reads return
            // null.
            zipFile = null;
        }
    }
}
