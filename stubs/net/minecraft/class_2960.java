// Stand-in for the game (Minecraft): a resource identifier, namespace and path.
package net.minecraft;

public record class_2960(String namespace, String path) {
    /**
     * No character check is made here, unlike the game, which throws for namespaces or paths with
     * characters it does not allow.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
