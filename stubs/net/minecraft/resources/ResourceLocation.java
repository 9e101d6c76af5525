// Stand-in for Minecraft's ResourceLocation: a namespaced path to a resource or texture.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * No character check here; Minecraft throws on an invalid namespace or path.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    @Override public String toString() { return namespace + ":" + path; }
}
