// Stand-in for Minecraft's KeyMapping: a named key that counts its presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name, category;
    private final int key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this.name = name; this.key = key; this.category = category; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getKey() { return key; }
    public void click() { clicks++; }
    public boolean consumeClick() { if (clicks == 0) return false; clicks--; return true; }
}
