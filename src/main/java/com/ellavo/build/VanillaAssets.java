package com.ellavo.build;

import java.io.InputStream;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_7367;

/** Reads an untouched vanilla asset out of the game jar. Client-only (uses the MC client). */
public final class VanillaAssets {
    private VanillaAssets() {}

    /** Bytes of {@code assets/minecraft/<path>} in the unmodified vanilla client, or null if absent. */
    public static byte[] read(String path) {
        try {
            // Reads from the built-in default pack, not the active stack, so the enabled mix or
            // other packs never affect the result.
            class_7367<InputStream> sup = class_310.method_1551()
                    .method_45573() // vanilla defaults (not pack stack)
                    .method_14405(class_3264.field_14188, class_2960.method_60656(path));
            // An absent asset yields a null supplier, which maps to null like any other failure.
            if (sup == null) return null;
            try (InputStream in = sup.get()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            // Every error, including the client not being ready, becomes null, which the builder
            // treats as absent and skips.
            return null;
        }
    }
}
