// Stand-in for the game (Minecraft): the resource pack manager over resourcepacks/.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class class_3283 {
    private final Path dir;
    private final Set<String> available = new LinkedHashSet<>();
    /** Enabled pack ids in order, last on top. */
    final List<String> enabled = new ArrayList<>();

    public class_3283(Path dir) {
        this.dir = dir;
    }

    /** Each folder with a pack.mcmeta and each .zip becomes available as "file/" + its name. */
    public void method_14445() {
        // Only the folder is scanned here; the game also lists its built-in packs, such as
        // vanilla, as available.
        available.clear();
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta")) || p.toString().endsWith(".zip"))
                    .forEach(p -> available.add("file/" + p.getFileName()));
        } catch (IOException ignored) {}
        enabled.retainAll(available);
    }

    /** Enables an available pack on top; true when that changed. */
    public boolean method_49427(String id) {
        if (!available.contains(id) || enabled.contains(id)) return false;
        return enabled.add(id);
    }

    /** Disables a pack; true when it was enabled. */
    public boolean method_49428(String id) {
        return enabled.remove(id);
    }
}
