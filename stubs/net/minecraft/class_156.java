// Stand-in for the game (Minecraft): opens links and folders. No browser here, so it says what it opens.
package net.minecraft;

import java.io.File;
import java.net.URI;

public final class class_156 {
    private static final class_156 INSTANCE = new class_156();

    public static class_156 method_668() {
        return INSTANCE;
    }

    public void method_673(URI uri) {
        System.out.println("Opening " + uri);
    }

    public void method_672(File folder) {
        System.out.println("Opening " + folder);
    }
}
