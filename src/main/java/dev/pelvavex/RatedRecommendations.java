/*
 * Builds community skin suggestions from a trending JSON feed, used only when the search text is
 * empty. fetch normalises the query, downloads the feed with a 2 MiB cap and passes it to parse.
 * parse drops removed, banned or mostly single-colour skins and malformed records, turns the rest
 * into catalogue entries pointing at Minecraft texture URLs, and returns them ranked by votes and
 * then players.
 */
package dev.pelvavex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RatedRecommendations {
    public static List<SkinCatalogue.Entry> fetch(String query) throws Exception {
        String q = SkinCatalogue.query(query);
        // Any non-empty search skips the feed and yields no suggestions.
        if (!q.isEmpty()) return List.of();
        return parse(new String(SkinDownloads.get(URI.create("https://craftdex.net/skins/trending.json"), 2_097_152), StandardCharsets.UTF_8), q);
    }

    public static List<SkinCatalogue.Entry> parse(String json, String query) {
        ArrayList<SkinCatalogue.Entry> list = new ArrayList<>();
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : array) {
            try {
                JsonObject s = e.getAsJsonObject();
                // Skips skins marked banned or carrying a non-null deletion time.
                if ((s.has("banned") && s.get("banned").getAsBoolean())
                        || (s.has("deleted_at") && !s.get("deleted_at").isJsonNull())) continue;
                if (s.has("colors") && s.get("colors").isJsonArray()) {
                    boolean flat = false;
                    for (JsonElement c : s.getAsJsonArray("colors")) {
                        JsonObject color = c.getAsJsonObject();
                        // An entry counts as flat when any one listed colour covers more than 85
                        // of the amount scale, and it is skipped.
                        if (color.has("amount") && color.get("amount").getAsDouble() > 85) flat = true;
                    }
                    if (flat) continue;
                }
                String id = s.get("id").getAsString();
                String hash = s.get("hash").getAsString();
                // The id must be 36 hex-or-hyphen characters and the hash 32 to 64 hex digits
                // before it is put into a texture URL.
                if (!id.matches("[a-fA-F0-9-]{36}") || !hash.matches("[a-fA-F0-9]{32,64}")) continue;
                // Negative counts are clamped to zero, and a missing player count becomes zero.
                long votes = Math.max(0, s.get("upvotes_lifetime").getAsLong());
                long players = s.has("players_count") ? Math.max(0, s.get("players_count").getAsLong()) : 0;
                // Titles are numbered in feed order before ranking, so after sorting "Community
                // skin 3" may appear first.
                String title = "Community skin " + (list.size() + 1);
                list.add(new SkinCatalogue.Entry("rated-" + id, title,
                        "https://textures.minecraft.net/texture/" + hash, votes, players));
            } catch (Exception ignored) {}
        }
        return SkinCatalogue.ranked(list);
    }
}
