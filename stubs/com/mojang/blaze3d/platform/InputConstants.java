// Stand-in for Minecraft's InputConstants: the key codes our sources and the stand-in client use.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259;
    public enum Type { KEYSYM }
}
