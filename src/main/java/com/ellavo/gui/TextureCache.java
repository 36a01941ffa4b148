package com.ellavo.gui;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Loads images on a background thread and uploads them to the GPU as dynamic textures.
 *
 * <p>The cache is bounded. A slot keeps showing its last finished image until the newest image
 * requested for it is ready.
 */
public final class TextureCache {

    /**
     * Upper bound on cache entries; past it the least recently used are freed.
     */
    private static final int MAX = 900;

    public record Tex(class_2960 id, int width, int height) {}

    /** A cache entry, created before its image has loaded. */
    private static final class Entry {
        volatile Tex tex;
        volatile boolean failed;
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Three low-priority daemon threads so decoding never blocks the render thread or keeps the
     * game from exiting.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, task -> {
        Thread t = new Thread(task, "Ellavo-loader");
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    /**
     * Access order makes iteration oldest-used first, which evict relies on; only touched on the
     * client thread.
     */
    private static final Map<String, Entry> CACHE = new LinkedHashMap<>(256, 0.75F, true);
    /**
     * Concurrent because loader threads read it to skip superseded work.
     */
    private static final Map<String, String> LATEST = new ConcurrentHashMap<>();
    /**
     * Last key per slot whose image was finished and returned, so it can stand in while the next
     * loads.
     */
    private static final Map<String, String> SHOWN = new HashMap<>();

    private TextureCache() {}

    /** Returns the cached texture, queueing the load on a miss. */
    public static Tex get(String key, Supplier<BufferedImage> loader) {
        return get(key, null, loader);
    }

    /**
     * Returns the texture for {@code key}, or null while it is still loading. When {@code slot} is
     * given, the slot's last finished texture is returned until this one is ready, and a queued load
     * is skipped if a newer key has been asked for in the same slot. Pass null where every key should
     * be loaded.
     */
    public static Tex get(String key, String slot, Supplier<BufferedImage> loader) {
        Entry e = CACHE.get(key);
        if (e == null) e = load(key, slot, loader);
        // Without a slot, null is returned until loading is done.
        if (slot == null) return e.tex;

        if (e.tex != null) {
            SHOWN.put(slot, key);
            return e.tex;
        }
        // Recorded so an older queued load for this slot can bail out.
        LATEST.put(slot, key);
        // Hold back until the image exists: hand over the last finished one instead.
        String prev = SHOWN.get(slot);
        Entry pe = prev == null ? null : CACHE.get(prev);
        return pe == null ? null : pe.tex;
    }

    private static Entry load(String key, String slot, Supplier<BufferedImage> loader) {
        Entry fresh = new Entry();
        // The entry goes in before loading so repeat calls in later frames find it and do not
        // queue twice.
        CACHE.put(key, fresh);
        evict();
        if (slot != null) LATEST.put(slot, key);

        class_310 mc = class_310.method_1551();
        POOL.execute(() -> {
            // Checked on the worker, so only loads still the newest for their slot cost any
            // decoding.
            if (slot != null && !key.equals(LATEST.get(slot))) {
                // A newer one was asked for while this was queued: never build this one at all.
                mc.execute(() -> { if (CACHE.get(key) == fresh) CACHE.remove(key); });
                return;
            }
            try {
                BufferedImage img = loader.get();
                // A null image marks the entry failed; it stays cached, so it is not requested
                // again.
                if (img == null) { fresh.failed = true; return; }
                class_1011 ni = toNative(img);
                int w = ni.method_4307();
                int h = ni.method_4323();
                // Registering with the texture manager must happen on the client thread.
                mc.execute(() -> {
                    // Evicted or replaced while this was being built: drop the image.
                    if (CACHE.get(key) != fresh) { ni.close(); return; }
                    // A fresh counter value per upload keeps texture ids unique even when a key is
                    // reloaded.
                    int n = COUNTER.incrementAndGet();
                    class_2960 id = class_2960.method_60655("ellavo", "dyn/" + n);
                    mc.method_1531().method_4616(id, new class_1043(() -> "ellavo/" + n, ni));
                    fresh.tex = new Tex(id, w, h);
                });
            } catch (Throwable t) {
                fresh.failed = true;
            }
        });
        return fresh;
    }

    private static class_1011 toNative(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        // getRGB fills row by row, so index i walks x then y in the same order.
        int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
        class_1011 ni = new class_1011(w, h, false);
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i++) ni.method_61941(x, y, argb[i]);
        return ni;
    }

    /** True when the key's image failed to load (never retried automatically). */
    public static boolean failed(String key) {
        Entry e = CACHE.get(key);
        return e != null && e.failed;
    }

    private static void evict() {
        // Oldest entries go first, including ones still loading; their finished image is later
        // dropped by the identity check.
        if (CACHE.size() <= MAX) return;
        Iterator<Map.Entry<String, Entry>> it = CACHE.entrySet().iterator();
        while (CACHE.size() > MAX && it.hasNext()) {
            Entry e = it.next().getValue();
            it.remove();
            free(e);
        }
    }

    private static void free(Entry e) {
        Tex t = e.tex;
        if (t != null) class_310.method_1551().method_1531().method_4615(t.id());
    }

    /**
     * Frees every entry whose key starts with the prefix, so the next get reloads it.
     */
    public static void invalidate(String prefix) {
        Iterator<Map.Entry<String, Entry>> it = CACHE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Entry> me = it.next();
            if (me.getKey().startsWith(prefix)) {
                free(me.getValue());
                it.remove();
            }
        }
        // Forgets slot fallbacks to removed keys so a slot never shows a freed texture.
        SHOWN.values().removeIf(key -> key.startsWith(prefix));
    }
}
