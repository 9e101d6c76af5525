// Stand-in for Minecraft's TextureManager: registers dynamic textures, finds resource textures and logs missing ones.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public final Map<ResourceLocation, DynamicTexture> dynamic = new HashMap<>();
    public final Set<ResourceLocation> missing = new LinkedHashSet<>();
    private int counter;

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + ++counter);
        dynamic.put(id, texture);
        return id;
    }

    public void release(ResourceLocation id) { dynamic.remove(id); }

    /** The game's own textures ship with it; a mod's come from its resources. */
    public boolean getTexture(ResourceLocation id) {
        if (dynamic.containsKey(id) || id.namespace().equals("minecraft") && !id.path().startsWith("dynamic/")) return true;
        if (TextureManager.class.getResource("/assets/" + id.namespace() + "/" + id.path()) != null) return true;
        if (missing.add(id)) System.out.println("[Render thread/WARN] [TextureManager]: Failed to load texture: " + id);
        return false;
    }
}
