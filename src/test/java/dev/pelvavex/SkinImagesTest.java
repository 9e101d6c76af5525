/*
 * Checks SkinImages. A modern skin passes through unchanged and stays valid, and a legacy 64 x 32
 * skin gets its limbs mirrored. Broken, oversized and wrongly sized images are refused, the large
 * one without its pixels being decoded.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.png;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SkinImagesTest {
    @Test void aModernSkinIsKeptByteForByteAndValid() throws Exception {
        byte[] once = SkinImages.normalise(png(64, 64, 0xFF112233, 0x80445566));
        // Normalising the output again gives the same bytes. Both colours have nonzero alpha, so
        // the slim column is filled and slim is false.
        assertArrayEquals(once, SkinImages.normalise(once));
        assertArrayEquals(once, Library.validate(once));
        assertFalse(SkinImages.slim(once));
    }

    @Test void aLegacySkinGetsItsRightLimbsMirroredOntoTheLeft() throws Exception {
        BufferedImage legacy = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        for (int y = 20; y < 32; y++) { legacy.setRGB(4, y, 0xFFFF0000); legacy.setRGB(0, y, 0xFF00FF00); legacy.setRGB(44, y, 0xFF0000FF); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(legacy, "png", out);
        assertEquals("Use a 64 x 64 Minecraft skin PNG", assertThrows(IOException.class, () -> Library.validate(out.toByteArray())).getMessage());

        BufferedImage skin = ImageIO.read(new ByteArrayInputStream(SkinImages.normalise(out.toByteArray())));
        assertEquals(64, skin.getHeight());
        // Traced through mirror, the leg front face sends (4,20) to x = 16+4+4-1-0 = 23, y =
        // 48+4+0 = 52. The outer face sends (0,20) to x = 16+8+4-1 = 27, and the arm front sends
        // (44,31) to x = 32+4+4-1 = 39, y = 48+4+11 = 63.
        assertEquals(0xFFFF0000, skin.getRGB(23, 52), "leg front, mirrored");
        assertEquals(0xFF00FF00, skin.getRGB(27, 52), "outer side moves to the other side");
        assertEquals(0xFF0000FF, skin.getRGB(39, 63), "arm front, mirrored");
    }

    @Test void unreadableOversizedAndWronglySizedImagesAreRefused() throws Exception {
        byte[] broken = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        assertEquals("Invalid PNG", assertThrows(IOException.class, () -> SkinImages.normalise(broken)).getMessage());
        // One byte over the limit; the length check runs before the signature check.
        assertEquals("Skin exceeds 1 MB", assertThrows(IOException.class, () -> SkinImages.normalise(new byte[1_048_577])).getMessage());

        byte[] large = png(4000, 4000, 0);
        var threads = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
        long before = threads.getCurrentThreadAllocatedBytes();
        assertEquals("Use a 64 x 64 Minecraft skin PNG", assertThrows(IOException.class, () -> SkinImages.normalise(large)).getMessage());
        // Decoding 4000 x 4000 pixels at 4 bytes each would allocate 64 MB, so staying under 16 MB
        // shows that read stopped at the header.
        assertTrue(threads.getCurrentThreadAllocatedBytes() - before < 16_000_000, "refused from its header, its 64 MB of pixels never decoded");
    }
}
