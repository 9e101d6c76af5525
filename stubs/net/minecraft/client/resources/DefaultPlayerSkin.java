// Stand-in for Minecraft's DefaultPlayerSkin: every account gets the game's default wide skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft",
            "textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, true);
    public static PlayerSkin get(UUID id) { return DEFAULT; }
    public static PlayerSkin get(GameProfile profile) { return get(profile.getId()); }
}
