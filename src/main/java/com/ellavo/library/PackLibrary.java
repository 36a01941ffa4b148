package com.ellavo.library;

import com.ellavo.TcPaths;
import com.ellavo.config.TcConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The scanned texture library: every pack on disk (packs in the game's
 * {@code resourcepacks/} folder, plus anything imported into {@code library/}) indexed by the
 * textures it carries. Scanning opens each archive once and keeps only the central directory
 * plus an entry-path map — reading an actual texture later ({@link PackSource#readTexture})
 * jumps straight to its bytes. PvP-category lists are derived on the same pass.
 */
public final class PackLibrary {

    /** Immutable view of one completed scan. Reads are safe from any thread. */
    public static final class Snapshot {
        public final List<PackSource> packs; // sorted by display name, case-insensitive
        public final Map<String, PackSource> byId;
        /** textureKey → packs carrying it, in {@link #packs} order. */
        public final Map<String, List<PackSource>> index;
        /** Category → texture keys sorted by pack coverage (then name). */
        public final Map<Category, List<String>> byCategory;
        /** soundGroup → packs carrying variants of it, in {@link #packs} order. */
        public final Map<String, List<PackSource>> soundIndex;
        public final Map<SoundCategory, List<String>> soundsByCategory;

        Snapshot(List<PackSource> packs) {
            this.packs = packs;
            Map<String, PackSource> ids = new LinkedHashMap<>();
            Map<String, List<PackSource>> idx = new HashMap<>();
            Map<String, List<PackSource>> sIdx = new HashMap<>();
            for (PackSource p : packs) {
                ids.put(p.id, p);
                for (String k : p.textureKeys()) {
                    if (TexturePaths.categorize(k) == Category.HIDDEN) continue;
                    idx.computeIfAbsent(k, x -> new ArrayList<>()).add(p);
                }
                for (String g : p.soundGroups()) {
                    if (SoundPaths.categorize(g) == null) continue; // not a recognised PvP sound
                    sIdx.computeIfAbsent(g, x -> new ArrayList<>()).add(p);
                }
            }
            if (TcConfig.get().skipLegacyGui) idx.keySet().removeIf(TexturePaths::isLegacyGui);
            byId = ids;
            index = idx;
            soundIndex = sIdx;
            Map<SoundCategory, List<String>> sCats = new EnumMap<>(SoundCategory.class);
            for (SoundCategory c : SoundCategory.values()) sCats.put(c, new ArrayList<>());
            for (String g : sIdx.keySet()) {
                sCats.get(SoundCategory.ALL).add(g);
                sCats.get(SoundPaths.categorize(g)).add(g);
            }
            Comparator<String> sOrder = Comparator
                    .<String>comparingInt(g -> -sIdx.get(g).size())
                    .thenComparing(SoundPaths::pretty);
            for (List<String> l : sCats.values()) l.sort(sOrder);
            soundsByCategory = sCats;

            Map<Category, List<String>> cats = new EnumMap<>(Category.class);
            for (Category c : Category.values()) cats.put(c, new ArrayList<>());
            for (String k : idx.keySet()) {
                cats.get(Category.ALL).add(k);
                cats.get(TexturePaths.categorize(k)).add(k);
            }
            Comparator<String> order = Comparator
                    .<String>comparingInt(k -> -idx.get(k).size())
                    .thenComparing(TexturePaths::name);
            for (List<String> l : cats.values()) l.sort(order);
            byCategory = cats;
        }

        /** Packs carrying this texture, in {@link #packs} order. */
        public List<PackSource> sources(String key) {
            return index.getOrDefault(key, Collections.emptyList());
        }

        public List<PackSource> soundSources(String group) {
            return soundIndex.getOrDefault(group, Collections.emptyList());
        }

        /** Every concrete .ogg file the packs provide for this group, sorted. */
        public List<String> soundVariants(String group) {
            TreeSet<String> all = new TreeSet<>();
            for (PackSource p : soundSources(group)) all.addAll(p.soundFiles(group));
            return new ArrayList<>(all);
        }

        public PackSource pack(String id) {
            return id == null ? null : byId.get(id);
        }
    }

    /**
     * Starts as an empty snapshot so that get() never returns null before the first scan finishes.
     */
    private static volatile Snapshot current = new Snapshot(List.of());
    private static volatile boolean scanning;
    private static volatile String status = "";
    /**
     * Null until the first scan succeeds, so needsRescan() stays true until then.
     */
    private static volatile Path scannedPackDir;

    private PackLibrary() {}

    public static Snapshot get() {
        return current;
    }

    public static boolean isScanning() {
        return scanning;
    }

    public static String status() {
        return status;
    }

    /** True when the game's packs folder changed since the last scan. */
    public static boolean needsRescan() {
        return !scanning && !TcPaths.resourcePacks().equals(scannedPackDir);
    }

    /** Scan off-thread; the previous snapshot stays live until the new one is swapped in. */
    public static CompletableFuture<Snapshot> rescan() {
        // A second call during a scan gets the live snapshot rather than starting an overlapping
        // scan. The check-then-set is not atomic across threads.
        if (scanning) return CompletableFuture.completedFuture(current);
        scanning = true;
        status = "Scanning packs…";
        return CompletableFuture.supplyAsync(() -> {
            Path packDir = TcPaths.resourcePacks();
            List<PackSource> rp = candidates(packDir, "rp/", "resourcepacks");
            List<PackSource> lib = candidates(TcPaths.library(), "lib/", "library");
            // the same zip in both folders counts as one pack
            dropDuplicates(rp, lib);
            List<PackSource> all = new ArrayList<>(rp);
            all.addAll(lib);
            AtomicInteger done = new AtomicInteger();
            int total = all.size();
            List<PackSource> found = Collections.synchronizedList(new ArrayList<>());
            // Sources are indexed in parallel, so found arrives in arbitrary order. The sort below
            // restores a stable display order.
            all.parallelStream().forEach(src -> {
                try {
                    // Every source that does not make it into found is closed here, so no ZipFile
                    // handle leaks from a rejected candidate.
                    if (src.index()) found.add(src); else src.close(); // not a pack after all
                } catch (Exception e) {
                    src.close();
                }
                // Runs for failed and rejected sources too, so the counter always reaches total.
                status = "Scanning packs… " + done.incrementAndGet() + "/" + total;
            });
            List<PackSource> sorted = new ArrayList<>(found);
            // Lowercase comparison gives case-insensitive ordering. Snapshot index lists inherit
            // this order.
            sorted.sort(Comparator.comparing(p -> p.displayName.toLowerCase()));
            // The old packs are closed only after the new snapshot is published. A reader still
            // holding the old snapshot can see readRel return null, but it will not throw.
            Snapshot old = current;
            Snapshot next = new Snapshot(sorted);
            current = next;
            scannedPackDir = packDir;
            for (PackSource p : old.packs) p.close();
            scanning = false;
            long fromRp = sorted.stream().filter(p -> p.origin.equals("resourcepacks")).count();
            status = sorted.size() + " packs (" + fromRp + " from resourcepacks, "
                    + (sorted.size() - fromRp) + " imported) · "
                    + String.format("%,d", next.index.size()) + " textures";
            return next;
        }).exceptionally(t -> {
            scanning = false;
            status = "Scan failed: " + t.getMessage();
            return current;
        });
    }

    private static List<PackSource> candidates(Path dir, String idPrefix, String origin) {
        List<PackSource> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) {
                String file = p.getFileName().toString();
                // The tool's own output folder is excluded, so its mix never shows up as a source
                // pack.
                if (file.equals(TcPaths.MIX_FOLDER_NAME)) continue;
                boolean isZip = Files.isRegularFile(p) && file.toLowerCase().endsWith(".zip");
                // A plain folder counts as a pack only if it has a pack.mcmeta or an assets
                // directory at its top level.
                boolean isDir = Files.isDirectory(p)
                        && (Files.exists(p.resolve("pack.mcmeta")) || Files.isDirectory(p.resolve("assets")));
                if (!isZip && !isDir) continue;
                // Removes the 4-character ".zip" suffix whatever its case, e.g. "Blue.ZIP" becomes
                // "Blue".
                String name = isZip ? file.substring(0, file.length() - 4) : file;
                // Ids are prefixed by folder ("rp/" or "lib/"), so the same file name in both
                // folders still gets distinct ids.
                out.add(new PackSource(idPrefix + file, PackSource.stripFormatting(name), origin, p, isZip));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e); // the scan fails and keeps the last full snapshot
        }
        return out;
    }

    /**
     * A zip with the same file name and size in both {@code library} and
     * {@code resourcepacks} is the same pack; the {@code resourcepacks} copy is dropped and
     * the library one kept.
     */
    private static void dropDuplicates(List<PackSource> rp, List<PackSource> lib) {
        Set<String> libZips = new HashSet<>();
        for (PackSource p : lib) {
            // Only zips are compared. Folder packs with the same name in both places are both
            // kept.
            if (p.zip) libZips.add(zipSig(p.path));
        }
        rp.removeIf(p -> p.zip && libZips.contains(zipSig(p.path)));
    }

    private static String zipSig(Path p) {
        long size;
        try {
            size = Files.size(p);
        } catch (IOException e) {
            // If the size cannot be read, -1 is used. Two unreadable same-named zips then still
            // match each other.
            size = -1;
        }
        return p.getFileName().toString().toLowerCase() + "|" + size;
    }

    /**
     * Copies any new pack .zip found in the downloads folder into the library folder (quick
     * entry check first, so random archives are skipped). Returns count imported.
     */
    public static CompletableFuture<Integer> importFromDownloads() {
        return CompletableFuture.supplyAsync(() -> {
            Path dl = TcPaths.downloads();
            if (!Files.isDirectory(dl)) return 0;
            Set<String> known = new HashSet<>();
            // Deduplication is by file name only, compared case-insensitively, against the packs
            // in the current snapshot.
            for (PackSource p : current.packs) known.add(p.path.getFileName().toString().toLowerCase());
            int imported = 0;
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dl, "*.{zip,ZIP}")) {
                for (Path z : ds) {
                    String fn = z.getFileName().toString();
                    if (known.contains(fn.toLowerCase())) continue;
                    try {
                        // The limit is 700 MiB, which is 734,003,200 bytes.
                        if (Files.size(z) > 700L * 1024 * 1024) continue; // too large to import
                        if (!looksLikePack(z)) continue;
                        // An existing library file with the same name is overwritten.
                        Files.copy(z, TcPaths.library().resolve(fn), StandardCopyOption.REPLACE_EXISTING);
                        imported++;
                    } catch (IOException ignored) {} // this file only; the others are still tried
                }
            } catch (IOException ignored) {}
            return imported;
        });
    }

    private static boolean looksLikePack(Path zip) {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            boolean meta = false, assets = false;
            // The loop stops as soon as both markers have been seen.
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements() && !(meta && assets); ) {
                ZipEntry e = en.nextElement();
                String n = e.getName().replace('\\', '/');
                // The suffix match also accepts nested roots such as "Pack/pack.mcmeta".
                if (n.endsWith("pack.mcmeta")) meta = true;
                if (n.contains("assets/minecraft/")) assets = true;
            }
            return meta && assets;
        } catch (IOException e) {
            return false;
        }
    }
}
