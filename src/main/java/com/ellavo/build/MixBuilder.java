package com.ellavo.build;

import com.ellavo.TcPaths;
import com.ellavo.image.ImageOps;
import com.ellavo.library.PackLibrary;
import com.ellavo.library.PackSource;
import com.ellavo.library.TexturePaths;
import com.ellavo.profile.Adjust;
import com.ellavo.profile.Profile;
import com.ellavo.profile.Selection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the "Ellavo Mix" resourcepack from a Profile.
 * <ol>
 *   <li>base pack (recoloured)</li>
 *   <li>swap  (+ optional .mcmeta)</li>
 *   <li>per-item adjust (recolour every kept texture)</li>
 *   <li>sounds</li>
 *   <li>pack.mcmeta + CREDITS.txt</li>
 * </ol>
 * Re-derived from the source packs each time — the mix is a cache, never the only copy of anything.
 */
public final class MixBuilder {
    /** Lowest pack format the mix declares; max_format is left open at 999. */
    public static final int PACK_FORMAT = 75;

    public record Result(int textures, int sounds, Map<String, Integer> credits) {}

    private MixBuilder() {}

    /**
     * @param profile the profile to bake
     * @param lib     the library snapshot to read source packs from
     * @param vanilla reader for vanilla assets (path -> bytes)
     */
    public static Result build(Profile profile, PackLibrary.Snapshot lib, Function<String, byte[]> vanilla)
            throws IOException {
        Path dir = TcPaths.mixFolder();
        // The folder is wiped first so textures or sounds dropped from the profile don't survive
        // from an earlier build.
        deleteTree(dir);
        Files.createDirectories(dir);

        Map<String, Integer> credits = new LinkedHashMap<>();
        int textures = 0;

        PackSource base = lib.pack(profile.basePack);
        // The base pack's credit line; a pick that replaces a base texture takes its count off it.
        String baseCredit = base == null ? null : base.displayName + " (base)";
        // A missing adjustment means no recolour; selections below use the same default.
        Adjust baseAdj = profile.baseAdjust == null ? new Adjust() : profile.baseAdjust;

        // 1. base pack, wholesale (and recoloured as a whole)
        if (base != null) {
            int n = 0;
            for (String rel : base.assetEntries()) {
                byte[] data = base.readRel(rel);
                if (data == null) continue;
                String out = rel;
                String lower = rel.toLowerCase();
                // Legacy packs lose their models, blockstates, shaders and fonts; other packs only
                // their core shaders.
                if (base.legacy) {
                    if (lower.startsWith("assets/minecraft/models/")
                            || lower.startsWith("assets/minecraft/blockstates/")
                            || lower.startsWith("assets/minecraft/shaders/")
                            || lower.startsWith("assets/minecraft/font/")) continue;
                } else if (lower.startsWith("assets/minecraft/shaders/core/")) {
                    continue;
                }
                // Texture paths are normalised; PNGs get the base adjustment and count for the base.
                if (lower.startsWith("assets/minecraft/textures/")) {
                    // Only texture paths are normalised; everything else keeps its original
                    // relative path.
                    String key = TexturePaths.normalize(rel.substring("assets/minecraft/".length()));
                    out = "assets/minecraft/" + key;
                    // Only PNGs are recoloured and counted; .mcmeta and other files under textures
                    // are copied as is.
                    if (key.endsWith(".png")) { data = ImageOps.adjustPng(data, baseAdj); n++; }
                }
                write(dir, out, data);
            }
            credits.put(baseCredit, n);
            textures += n;
        }

        // 2. swap + 3. adjust per item
        for (var e : profile.selections.entrySet()) {
            String key = e.getKey();
            Selection sel = e.getValue();
            if (sel == null) continue;
            Adjust adj = sel.adjust == null ? new Adjust() : sel.adjust;

            byte[] png = null, meta = null; String creditName = null;
            if (sel.pack == null) {
                // no swap: only matters if we have a per-item tweak to apply to the base
                if (adj.isDefault()) continue;
                if (base != null && base.has(key)) {
                    png = base.readTexture(key); meta = base.readMeta(key); creditName = baseCredit;
                } else {
                    png = vanilla.apply(key); meta = vanilla.apply(key + ".mcmeta"); creditName = "Vanilla (recoloured)";
                }
            } else if (Selection.VANILLA.equals(sel.pack)) {
                png = vanilla.apply(key); meta = vanilla.apply(key + ".mcmeta"); creditName = "Vanilla";
            } else {
                PackSource src = lib.pack(sel.pack);
                if (src == null || !src.has(key)) continue;
                png = src.readTexture(key); meta = src.readMeta(key); creditName = src.displayName;
            }
            if (png == null) continue;
            // The base pack's copy is replaced, so the texture counts for this pick, not the base.
            if (base != null && base.has(key)) { credits.merge(baseCredit, -1, Integer::sum); textures--; }

            String out = "assets/minecraft/" + key;
            write(dir, out, ImageOps.adjustPng(png, adj));
            Path metaFile = dir.resolve(out + ".mcmeta");
            // The base pack may have written an .mcmeta for this texture; when the chosen source
            // has none it is deleted so it can't animate the new image.
            if (meta != null) write(dir, out + ".mcmeta", meta); else Files.deleteIfExists(metaFile);
            credits.merge(creditName, 1, Integer::sum);
            textures++;
        }

        // 4. sounds
        int sounds = 0;
        for (var e : profile.sounds.entrySet()) {
            String group = e.getKey(); String packId = e.getValue();
            // every file of the group, so choosing vanilla removes what the base pack wrote for it
            List<String> variants = lib.soundVariants(group);
            if (Selection.VANILLA.equals(packId)) {
                for (String f : variants) Files.deleteIfExists(dir.resolve("assets/minecraft/sounds/" + f));
                continue;
            }
            PackSource src = lib.pack(packId);
            if (src == null || !src.hasSound(group)) continue;
            // the pack's own files for this group, and a first one to stand in for any it lacks
            List<String> own = src.soundFiles(group);
            // own.get(0) assumes hasSound(group) implies a non-empty list. Example: variants a,b,c
            // and own only a gives a's bytes for a, b and c.
            byte[] fallback = src.readSound(own.get(0));
            // With no known variants, only the pack's own files are written.
            for (String f : variants.isEmpty() ? own : variants) {
                byte[] data = own.contains(f) ? src.readSound(f) : fallback;
                if (data != null) write(dir, "assets/minecraft/sounds/" + f, data);
            }
            credits.merge(src.displayName + " (sounds)", 1, Integer::sum);
            sounds++;
        }

        // 5. pack.mcmeta (+ icon) + CREDITS.txt
        writeMeta(dir, profile, credits);
        return new Result(textures, sounds, credits);
    }

    private static void writeMeta(Path dir, Profile profile, Map<String, Integer> credits) throws IOException {
        // Quotes and backslashes are replaced because the name is spliced straight into a JSON
        // string; other control characters are not escaped.
        String desc = "\u00a7dEllavo \u00a77mix \u00b7 " + profile.name.replace("\"", "'").replace("\\", "/");
        String mcmeta = "{\n"
                + "  \"pack\": {\n"
                + "    \"min_format\": " + PACK_FORMAT + ",\n"
                + "    \"max_format\": " + 999 + ",\n"
                + "    \"description\": \"" + desc + "\"\n"
                + "  }\n"
                + "}\n";
        // min_format 75 and max_format 999 let the game accept this pack across that whole range
        // without an incompatibility warning.
        Files.writeString(dir.resolve("pack.mcmeta"), mcmeta, StandardCharsets.UTF_8);

        // the mod's own icon, if bundled
        try (InputStream icon = MixBuilder.class.getResourceAsStream("/assets/ellavo/icon.png")) {
            if (icon != null) Files.write(dir.resolve("pack.png"), icon.readAllBytes());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Made with Ellavo — profile \"").append(profile.name).append("\"\n\n");
        sb.append("Textures in this mix come from these packs. Credit belongs to their creators;\n");
        sb.append("check each pack's licence on its PacksMC page before sharing this mix.\n\n");
        for (var c : credits.entrySet())
            sb.append(" - ").append(c.getKey()).append(": ").append(c.getValue()).append(
                    c.getKey().endsWith(" (sounds)") ? " sound(s)\n" : " texture(s)\n");
        Files.writeString(dir.resolve("CREDITS.txt"), sb.toString(), StandardCharsets.UTF_8);
    }

    private static void write(Path dir, String rel, byte[] data) throws IOException {
        Path out = dir.resolve(rel).normalize();
        // Paths come from pack contents; a relative path with .. that normalises outside the mix
        // folder is skipped silently.
        if (!out.startsWith(dir)) return; // never escape the mix folder
        Files.createDirectories(out.getParent());
        Files.write(out, data);
    }

    public static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each directory is empty when
            // it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        }
    }

    /** Zip the current mix folder to exports/. Returns the zip path. */
    public static Path exportZip(String profileName) throws IOException {
        Path dir = TcPaths.mixFolder();
        if (!Files.exists(dir.resolve("pack.mcmeta")))
            throw new IOException("Apply the mix once before exporting.");
        // Characters other than letters, digits, space, underscore, dot and dash become "_".
        // Example: "a/b:c" gives "a_b_c". An empty result falls back to "mix".
        String safe = profileName.replaceAll("[^A-Za-z0-9 _.-]", "_").trim();
        Path zip = TcPaths.exports().resolve("Ellavo - " + (safe.isEmpty() ? "mix" : safe) + ".zip");
        // An existing zip of the same name is overwritten.
        try (OutputStream os = Files.newOutputStream(zip);
             ZipOutputStream zos = new ZipOutputStream(os);
             Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(Files::isRegularFile).toList()) {
                // Entry names use forward slashes, as zip requires, even on Windows.
                zos.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace('\\', '/')));
                Files.copy(p, zos);
                zos.closeEntry();
            }
        }
        return zip;
    }
}
