/*
 * Keeps the player's skin library: PNG files under a skins folder in the game directory, plus a
 * JSON index of entries and of which skin each account wears. The constructor loads the index
 * once. If it is malformed, the constructor records loadError and starts empty, and every later
 * save or add then fails so the broken file is never overwritten. Imports are normalised, checked
 * against existing files by content, written with an atomic replace, and followed by a save of the
 * index. A chosen skin is loaded lazily into a registered dynamic texture, cached per skin id, and
 * returned to callers that override the player's texture.
 */
package dev.pelvavex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Owns the pelvavex folder in the game directory and serves imported PNGs through dynamic textures. */
public final class Library {
    private static Library instance;
    /**
     * Creates the library on first use, so the game client must already be running when this is
     * first called.
     */
    public static Library get() { return instance == null ? instance = new Library() : instance; }

    /**
     * Index entry for one imported skin; its PNG lives at path(this), named by id.
     */
    public static final class Skin {
        public String id;
        public String name;
        public String source;
        public boolean slim;
        public boolean favourite;
        public long lastWorn;
        public Skin(String id, String name) { this.id = id; this.name = name; }
    }
    /**
     * Serialised form of library.json; active maps an account's profile id string to the id of the
     * skin that account wears.
     */
    public static final class Data { public List<Skin> skins = new ArrayList<>(); public Map<String, String> active = new HashMap<>(); }

    public final Path root = Minecraft.getInstance().gameDirectory.toPath().resolve("pelvavex");
    public Data data = new Data();
    /**
     * Non-null once the stored index failed to load; save and add refuse to run while it is set.
     */
    public String loadError;
    private final Map<String, ResourceLocation> textures = new HashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private Library() {
        try {
            Files.createDirectories(root.resolve("skins"));
            Files.createDirectories(root.resolve("import"));
            Path file = root.resolve("library.json");
            if (Files.exists(file)) {
                Data loaded = gson.fromJson(Files.readString(file), Data.class);
                // Gson can yield null for an empty file or leave missing lists unset, so both are
                // treated as corruption rather than defaulted.
                if (loaded == null || loaded.skins == null || loaded.active == null) {
                    throw new IOException("Invalid wardrobe library");
                }
                for (Skin s : loaded.skins) {
                    // Ids must look like lowercase UUID strings, as UUID.randomUUID().toString()
                    // produces, which keeps path(s) a plain file name inside the skins folder.
                    if (s == null || s.id == null || !s.id.matches("[a-f0-9-]{36}") || s.name == null) {
                        throw new IOException("Invalid skin entry");
                    }
                }
                data = loaded;
            }
        } catch (Exception e) {
            loadError = "Cannot read library.json. Back up and repair it before importing. Saved files were preserved.";
            data = new Data();
        }
    }
    public void save() throws IOException {
        if (loadError != null) throw new IOException(loadError);
        atomic(root.resolve("library.json"), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes to a temporary file in the same directory and then moves it over the target, so
     * readers see either the old or the new content and never a partial write.
     */
    public static void atomic(Path file, byte[] bytes) throws IOException {
        Path tmp = Files.createTempFile(file.getParent(), "wardrobe-", ".tmp");
        try {
            Files.write(tmp, bytes);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // Falls back to an ordinary replace on file systems without atomic moves.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temporary file is gone and this does nothing; after a
            // failure it removes the leftover.
            Files.deleteIfExists(tmp);
        }
    }

    /**
     * Checks the size on disk before reading, so an oversized file is rejected without loading it
     * into memory.
     */
    public static byte[] validate(Path file) throws IOException {
        if (Files.size(file) > 1_048_576) throw new IOException("Skin exceeds 1 MB");
        return validate(Files.readAllBytes(file));
    }

    public static byte[] validate(byte[] bytes) throws IOException {
        if (bytes.length > 1_048_576) throw new IOException("Skin exceeds 1 MB");
        // Checks the PNG signature's first four bytes and requires at least the 8-byte signature
        // length before decoding.
        if (bytes.length < 8 || bytes[0] != (byte)0x89 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
            throw new IOException("Choose a PNG skin");
        }
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) throw new IOException("Invalid PNG");
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                // Reads only the header dimensions first, so a wrongly sized image is rejected
                // before full decoding.
                if (reader.getWidth(0) != 64 || reader.getHeight(0) != 64) {
                    throw new IOException("Use a 64 x 64 Minecraft skin PNG");
                }
                // Full decode of the first image; a corrupt pixel stream throws here.
                reader.read(0);
            } finally {
                reader.dispose();
            }
        }
        return bytes;
    }


    public Skin add(Path file) throws IOException {
        if (Files.size(file) > 1_048_576) throw new IOException("Skin exceeds 1 MB");
        String name = file.getFileName().toString();
        // Drops a ".png" extension in any letter case, so "Knight.PNG" becomes the name "Knight".
        if (name.toLowerCase(Locale.ROOT).endsWith(".png")) name = name.substring(0, name.length() - 4);
        byte[] bytes = SkinImages.normalise(Files.readAllBytes(file));
        return add(bytes, name, SkinImages.slim(bytes));
    }

    /**
     * If identical normalised bytes are already stored, the existing entry is returned unchanged
     * and the given name and slim flag are ignored.
     */
    public Skin add(byte[] raw, String name, boolean slim) throws IOException {
        if (loadError != null) throw new IOException(loadError);
        byte[] bytes = SkinImages.normalise(raw);
        for (Skin s : data.skins) {
            if (Files.isRegularFile(path(s)) && Arrays.equals(Files.readAllBytes(path(s)), bytes)) {
                return s;
            }
        }
        // Blank names become a default, and names are cut to 48 characters, so a 60-character file
        // name keeps its first 48.
        if (name.isBlank()) name = "New look";
        Skin s = new Skin(UUID.randomUUID().toString(), name.substring(0, Math.min(48, name.length())));
        s.slim = slim;
        // The PNG is written before the entry joins the index, so a saved index does not point to
        // a skin file that was never written.
        atomic(path(s), bytes);
        data.skins.add(s);
        save();
        return s;
    }

    public Path path(Skin s) { return root.resolve("skins").resolve(s.id + ".png"); }

    /**
     * Registers a texture the first time a skin is drawn and reuses the cached location
     * afterwards; a missing or unreadable file throws and nothing is cached.
     */
    public ResourceLocation texture(Skin s) throws IOException {
        if (!textures.containsKey(s.id)) {
            try (InputStream in = Files.newInputStream(path(s))) {
                textures.put(s.id, Minecraft.getInstance().getTextureManager()
                    .register("pelvavex/" + s.id, new DynamicTexture(NativeImage.read(in))));
            }
        }
        return textures.get(s.id);
    }

    /**
     * Returns null when the current account has no mapping or its mapped id no longer matches any
     * entry.
     */
    public Skin active() {
        String id = data.active.get(Minecraft.getInstance().getUser().getProfileId().toString());
        return data.skins.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }
    /**
     * Skin has no equals override, so contains matches only the very entry object held in the
     * list.
     */
    public static void remember(Data data, Skin skin, long now) {
        if (skin != null && data.skins.contains(skin)) skin.lastWorn = now;
    }
    public void remember(Skin skin) throws IOException { remember(data, skin, System.currentTimeMillis()); save(); }

    public void apply(Skin s) throws IOException {
        // The outgoing skin is stamped one millisecond earlier than the incoming one, so with now
        // = 1000 the old skin gets 999 and the new one 1000, keeping the new skin strictly most
        // recent.
        remember(data, active(), System.currentTimeMillis() - 1);
        remember(data, s, System.currentTimeMillis());
        String account = Minecraft.getInstance().getUser().getProfileId().toString();
        if (s == null) data.active.remove(account); else data.active.put(account, s.id);
        save();
    }

    /**
     * Returns null when no skin is active or its texture cannot be loaded, so callers keep the
     * default skin.
     */
    public static ResourceLocation overrideTexture() {
        Skin s = get().active();
        try { return s == null ? null : get().texture(s); } catch (IOException e) { return null; }
    }
}
