// Stand-in for Minecraft's LocalPlayer: the stand-in client joins no world, so Minecraft.player stays null.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class LocalPlayer {
    private final GameProfile profile;
    public LocalPlayer(GameProfile profile) { this.profile = profile; }
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile); }
}
