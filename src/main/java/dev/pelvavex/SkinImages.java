package dev.pelvavex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Checks skin PNGs and brings them to the 64 x 64 layout; legacy 64 x 32 skins are converted. */
public final class SkinImages {
    /** Face offsets of a 4 x 12 x 4 limb: source x, y, mirrored x, y, width, height. */
    private static final int[][] LIMB = {{4,0,4,0,4,4}, {8,0,8,0,4,4}, {0,4,8,4,4,12}, {4,4,4,4,4,12}, {8,4,0,4,4,12}, {12,4,12,4,4,12}};

    /**
     * Only 64 x 64 and 64 x 32 images get past read, so the width is always 64; a 32-high skin
     * comes out with its lower half mirrored from the upper.
     */
    public static byte[] normalise(byte[] png) throws IOException {
        // Exactly 1,048,576 bytes is still accepted; this check runs before the signature one, so
        // any oversized file reports its size.
        if (png.length > 1_048_576) throw new IOException("Skin exceeds 1 MB");
        // The length test keeps the first four bytes in range and refuses files too short to hold
        // the 8-byte signature.
        if (png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') throw new IOException("Choose a PNG skin");
        BufferedImage source = read(png);
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // Rows below a 32-high source stay fully transparent until mirror fills the left limbs.
        for (int y = 0; y < source.getHeight(); y++) for (int x = 0; x < 64; x++) skin.setRGB(x, y, source.getRGB(x, y));
        // Right leg at 0,16 goes to the left leg at 16,48, and right arm at 40,16 to the left arm
        // at 32,48; the copy above must come first.
        if (source.getHeight() == 32) { mirror(skin, 0, 16, 16, 48); mirror(skin, 40, 16, 32, 48); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(skin, "png", out);
        return out.toByteArray();
    }

    /** Old skins have only right limbs: the game shows them mirrored on the left, so copy them there. */
    private static void mirror(BufferedImage skin, int sx, int sy, int dx, int dy) {
        // Each face row is reversed: the leg front pixel at 4,20 lands at 16 + 4 + 4 - 1 - 0 = 23,
        // 48 + 4 + 0 = 52, and the outer side at x 0 moves to x 8.
        for (int[] f : LIMB) for (int y = 0; y < f[5]; y++) for (int x = 0; x < f[4]; x++)
            skin.setRGB(dx + f[2] + f[4] - 1 - x, dy + f[3] + y, skin.getRGB(sx + f[0] + x, sy + f[1] + y));
    }

    /** Slim skins leave the column beside their 3-pixel right arm empty. */
    public static boolean slim(byte[] png) throws IOException {
        BufferedImage skin = read(png);
        // Any pixel with non-zero alpha in columns 54 to 55, rows 20 to 31, makes the skin
        // classic.
        for (int y = 20; y < 32; y++) for (int x = 54; x < 56; x++) if (skin.getRGB(x, y) >>> 24 != 0) return false;
        return true;
    }

    private static BufferedImage read(byte[] png) throws IOException {
        BufferedImage image;
        // Starts true so that an unreadable stream reports Invalid PNG rather than a size error.
        boolean skinSized = true;
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            // No reader for the bytes throws here; the catch turns that into Invalid PNG.
            ImageReader reader = ImageIO.getImageReaders(input).next();
            reader.setInput(input);
            // the size comes from the header, so no image larger than a skin is decoded
            skinSized = reader.getWidth(0) == 64 && (reader.getHeight(0) == 64 || reader.getHeight(0) == 32);
            image = skinSized ? reader.read(0) : null;
        } catch (Exception e) { image = null; }
        // Checked before the null test, so a wrongly sized image reports its size even though it
        // was never decoded.
        if (!skinSized) throw new IOException("Use a 64 x 64 Minecraft skin PNG");
        if (image == null) throw new IOException("Invalid PNG");
        return image;
    }
}
