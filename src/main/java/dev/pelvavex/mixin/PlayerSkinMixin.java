/*
 * Replaces the local user's skin with the active wardrobe skin wherever the game asks a PlayerInfo
 * for its skin. The hook lets getSkin run first, ignores every entry whose profile id differs from
 * the logged-in user's, and otherwise swaps the result for a skin built from the override texture
 * and the active skin's slim flag.
 */
package dev.pelvavex.mixin;

import dev.pelvavex.Library;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public abstract class PlayerSkinMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void wardrobe$skin(CallbackInfoReturnable<PlayerSkin> cir) {
        if (!((PlayerInfo) (Object) this).getProfile().getId()
                .equals(Minecraft.getInstance().getUser().getProfileId())) return;
        Library.Skin skin = Library.get().active();
        ResourceLocation texture = Library.overrideTexture();
        // Both an active skin and an override texture are required; if either is missing, the
        // game's own result is kept.
        if (skin == null || texture == null) return;
        PlayerSkin original = cir.getReturnValue();
        // Cape and elytra come from the original result, so only the body texture and arm model
        // change.
        cir.setReturnValue(new PlayerSkin(texture, null, original.capeTexture(), original.elytraTexture(),
                skin.slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, false));
    }
}
