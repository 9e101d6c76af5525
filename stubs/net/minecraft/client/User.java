// Stand-in for Minecraft's User: the signed-in account as the launcher passed it.
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name, accessToken;
    private final UUID id;
    public User(String name, UUID id, String accessToken) { this.name = name; this.id = id; this.accessToken = accessToken; }
    public String getName() { return name; }
    public UUID getProfileId() { return id; }
    public String getAccessToken() { return accessToken; }
}
