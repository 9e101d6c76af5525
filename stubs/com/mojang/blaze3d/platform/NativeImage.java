// Stand-in for Minecraft's NativeImage: a decoded PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    public final BufferedImage pixels;
    private NativeImage(BufferedImage pixels) { this.pixels = pixels; }

    /**
     * ImageIO here also accepts JPEG or GIF, which Minecraft's reader rejects as not PNG.
     */
    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Bad PNG file");
        return new NativeImage(image);
    }
}
