/*
 * Supplies Host's platform services from the 1.7.10 client: game directory, session identity,
 * clipboard, folder opening, and uploading PNGs as DynamicTextures under a "wardrobe/" name.
 * currentTexture builds the preview skin lazily. On its first call it uploads the bundled Steve
 * image at once, then fetches the account's skin on SkinDownloads.WORK. The upload goes back to
 * the client thread through Host.post, which swaps the handle and releases the placeholder. parent
 * is set by ClientBootstrap.open and is the screen close returns to.
 */
package dev.pelvavex;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * The platform adapter for the 1.7.10 client.
 */
public final class LegacyHost implements Host.Adapter {
    GuiScreen parent;
    private String accountTexture;
    /**
     * Set on the first currentTexture call, so the bundled upload and the download start only
     * once.
     */
    private boolean requested;
    /**
     * Slim flag from the downloaded skin's metadata, used by currentSlim when no library skin is
     * active.
     */
    private boolean thin;

    private Minecraft mc() {
        return Minecraft.func_71410_x();
    }

    @Override
    public Path gameDirectory() {
        return mc().field_71412_D.toPath();
    }

    @Override
    public String accountId() {
        return mc().func_110432_I().func_148256_e().getId().toString();
    }

    @Override
    public String accessToken() {
        return mc().func_110432_I().func_148254_d();
    }

    @Override
    public String upload(String name, byte[] png) throws Exception {
        ResourceLocation location = mc().func_110434_K().func_110578_a("wardrobe/" + name,
                new DynamicTexture(ImageIO.read(new ByteArrayInputStream(png))));
        // The handle is the location's string form, which release turns back into a
        // ResourceLocation.
        return location.toString();
    }

    @Override
    public void release(String handle) {
        mc().func_110434_K().func_147645_c(new ResourceLocation(handle));
    }

    @Override
    public String currentTexture() {
        if (!requested) {
            requested = true;
            // Immediately the bundled Steve, then the account's real skin
            // replacing it once the download lands.
            try (InputStream bundled = mc().func_110442_L()
                    .func_110536_a(new ResourceLocation("minecraft:textures/entity/steve.png")).func_110527_b()) {
                // If this fails, accountTexture stays null until the download replaces it.
                accountTexture = upload("default",
                        SkinImages.normalise(SkinDownloads.readLimited(bundled, 1024 * 1024)));
            } catch (Exception ignored) {
            }
            SkinDownloads.WORK.execute(() -> {
                try {
                    GameProfile profile = mc()
                            .func_152347_ac()
                            .fillProfileProperties(mc().func_110432_I().func_148256_e(), true);
                    Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> textures = mc()
                            .func_152342_ad().func_152788_a(profile);
                    MinecraftProfileTexture skin = textures.get(MinecraftProfileTexture.Type.SKIN);
                    if (skin == null) {
                        return;
                    }
                    URI uri = URI.create(skin.getUrl());
                    // Only the path of the profile's skin URL is kept and requested from
                    // textures.minecraft.net.
                    byte[] png = SkinDownloads.pixels("https://textures.minecraft.net" + uri.getPath());
                    boolean slim = "slim".equals(skin.getMetadata("model"));
                    Host.post(() -> {
                        try {
                            String placeholder = accountTexture;
                            // The new handle is stored before the placeholder is released; if the
                            // upload throws, the placeholder stays in use.
                            accountTexture = upload("account-preview", png);
                            thin = slim;
                            if (placeholder != null) release(placeholder);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception ignored) {
                }
            });
        }
        // Early calls return null or the Steve handle; later calls return the account skin once
        // the posted job has run.
        return accountTexture;
    }

    @Override
    public boolean currentSlim() {
        Library.Skin active = Library.get().active();
        // The active library skin's flag takes precedence over the account's.
        return active != null ? active.slim : thin;
    }

    @Override
    public void close() {
        mc().func_147108_a(parent);
    }

    @Override
    public String clipboard() {
        return GuiScreen.func_146277_j();
    }

    @Override
    public void openFolder(Path folder) {
        try {
            // Failures are swallowed, including Desktop being unsupported on the platform.
            Desktop.getDesktop().open(folder.toFile());
        } catch (Exception ignored) {
        }
    }
}
