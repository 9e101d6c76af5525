// Stand-in for Minecraft's RenderSystem: there is no GPU state to set in the stand-in client.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    /**
     * Does nothing here, unlike Minecraft, which turns on GL blending.
     */
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
}
