/*
 * Chooses which skin texture and arm model the wardrobe shows for the current user. Both queries
 * use the same priority: the active library skin, then the in-world player's skin, then the
 * account skin fetched by begin(), then the default skin for the user's id.
 */
package dev.pelvavex.ui;

import com.mojang.authlib.GameProfile;

import dev.pelvavex.Library;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class CurrentLook {
    private boolean requested;
    private PlayerSkin account;

    /**
     * Only the first call does anything. It shows the default skin at once and replaces it when
     * the skin manager finishes, writing the field through mc.execute so the write lands on the
     * client thread.
     */
    public void begin(Minecraft mc) {
        if (requested) return;
        requested = true;
        GameProfile profile = mc.getGameProfile();
        account = DefaultPlayerSkin.get(profile);
        mc.getSkinManager().getOrLoad(profile).thenAccept(s -> mc.execute(() -> account = s));
    }

    /**
     * Any IOException from loading a local skin's texture passes on to the caller.
     */
    public ResourceLocation texture(Minecraft mc) throws IOException {
        Library.Skin local = Library.get().active();
        if (local != null) return Library.get().texture(local);
        if (mc.player != null) return mc.player.getSkin().texture();
        return account != null ? account.texture() : DefaultPlayerSkin.get(mc.getUser().getProfileId()).texture();
    }

    /**
     * Reads the slim flag for a local skin, otherwise the model of whichever skin texture() would
     * pick.
     */
    public boolean slim(Minecraft mc) {
        Library.Skin local = Library.get().active();
        return local != null ? local.slim
               : (mc.player != null ? mc.player.getSkin() : account != null ? account : DefaultPlayerSkin.get(mc.getUser().getProfileId()))
                 .model() == PlayerSkin.Model.SLIM;
    }

    /** A query picks the first result only when it is not blank. */
    public static boolean chooseFirstResult(String query) { return !query.isBlank(); }
}
