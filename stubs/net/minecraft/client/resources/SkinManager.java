// Stand-in for Minecraft's SkinManager: no session service is asked, so a profile loads as the default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.CompletableFuture;

public class SkinManager {
    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) { return CompletableFuture.completedFuture(DefaultPlayerSkin.get(profile)); }
}
