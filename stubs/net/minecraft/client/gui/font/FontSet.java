// Stand-in for Minecraft's FontSet: only the type; the stand-in Font draws without font sets.
package net.minecraft.client.gui.font;

public class FontSet {}
