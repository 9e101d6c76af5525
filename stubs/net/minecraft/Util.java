// Stand-in for Minecraft's Util: the platform's file browser is not run here; opening a folder is reported.
package net.minecraft;

import java.io.File;

public final class Util {
    public enum OS {
        LINUX;
        public void openFile(File file) { System.out.println("Opening " + file + " in the file browser"); }
    }
    public static OS getPlatform() { return OS.LINUX; }
}
