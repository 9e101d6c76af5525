// Stand-in for Minecraft's Lighting: there is no GPU state to set in the stand-in client.
package com.mojang.blaze3d.platform;

public final class Lighting {
    /**
     * Empty, unlike Minecraft's.
     */
    public static void setupForEntityInInventory() {}
    public static void setupFor3DItems() {}
}
