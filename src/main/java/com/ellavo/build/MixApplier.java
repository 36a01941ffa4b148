package com.ellavo.build;

import com.ellavo.TcPaths;
import com.ellavo.library.PackLibrary;
import com.ellavo.profile.Profile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.class_310;
import net.minecraft.class_3283;

/**
 * Applies the active profile and turns it on in one step: build the pack off-thread (IO), then enable
 * + reload on the client thread. The one pack id this touches is ours.
 */
public final class MixApplier {
    /**
     * The "file/" prefix plus the folder name is how a folder under resourcepacks is identified in
     * the enabled-pack list, so renaming the folder changes this id.
     */
    public static final String PACK_ID = "file/" + TcPaths.MIX_FOLDER_NAME;

    private static volatile boolean busy;
    private static volatile String status = "";

    private MixApplier() {}

    public static boolean isBusy() { return busy; }
    public static String status() { return status; }

    public static boolean isEnabled() {
        var mc = class_310.method_1551();
        return mc.field_1690 != null && mc.field_1690.field_1887.contains(PACK_ID);
    }

    /** Build + enable in the background. Returns the same future so the GUI can show the result. */
    public static CompletableFuture<MixBuilder.Result> apply(Profile profile) {
        // Only one apply at a time; a second caller gets a failed future instead of racing on the
        // same mix folder.
        if (busy) return CompletableFuture.failedFuture(new IllegalStateException("Already applying"));
        busy = true;
        status = "Building mix\u2026";

        var mc = class_310.method_1551();
        // Copies the profile and takes the library snapshot on the calling thread, so GUI edits
        // during the build don't change what gets baked.
        Profile snapshot = profile.copy(profile.name);
        PackLibrary.Snapshot lib = PackLibrary.get();

        return CompletableFuture
                .supplyAsync(() -> {
                    try {
                        return MixBuilder.build(snapshot, lib, VanillaAssets::read);
                    } catch (IOException e) {
                        throw new CompletionException(e);
                    }
                })
                .thenApplyAsync(res -> {
                    // Runs on the client executor because pack repository and options changes must
                    // happen on the client thread.
                    enableOnTop(mc);
                    // Cleared only on success here; the whenComplete below clears it on any
                    // failure, build or enable, so busy never sticks.
                    busy = false;
                    status = "Applied \u00b7 " + res.textures() + " textures";
                    return res;
                }, mc)
                .whenComplete((res, err) -> {
                    if (err != null) {
                        busy = false;
                        // Unwraps the IOException wrapped in the build step so the status shows
                        // its message instead of the wrapper's.
                        Throwable cause = err instanceof CompletionException && err.getCause() != null
                                ? err.getCause() : err;
                        status = "Couldn't apply: " + cause.getMessage();
                    }
                });
    }

    /**
     * Ensure our pack is enabled and ordered last (top), without disturbing existing packs, then
     * reload.
     */
    private static void enableOnTop(class_310 mc) {
        class_3283 repo = mc.method_1520();
        repo.method_14445();                                // pick up a fresh/changed folder
        // Copied before the change so it can be compared with the list after enabling.
        List<String> before = new ArrayList<>(mc.field_1690.field_1887);

        // Removing then enabling re-appends at the end, which is the highest priority.
        repo.method_49428(PACK_ID);
        repo.method_49427(PACK_ID);

        // Writes the repository's enabled list back to the options, which normally triggers a
        // reload when the list changed.
        mc.field_1690.method_49598(repo);
        // If the pack was already last, the list is unchanged and no reload would happen, yet the
        // folder was just rebuilt.
        if (before.equals(mc.field_1690.field_1887)) {
            // nothing structurally changed but the folder content did — force a reload
            mc.method_1521();
        }
    }

    /** Turn the mix off (folder stays on disk for export). */
    public static void disable() {
        var mc = class_310.method_1551();
        class_3283 repo = mc.method_1520();
        repo.method_14445();
        // Options are written only when the pack was actually enabled; otherwise the status is
        // left as is.
        if (repo.method_49428(PACK_ID)) {
            mc.field_1690.method_49598(repo);
            status = "Mix turned off";
        }
    }
}
