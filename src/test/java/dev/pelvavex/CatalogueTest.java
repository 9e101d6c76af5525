/*
 * Exercises the parsing and ranking code without a running client. It covers catalogue pages read
 * from their embedded JSON-LD list and HTML cards, the search length limit, word relevance,
 * filtering of rated recommendations and the image quality score.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class CatalogueTest {
    /**
     * Sixty-four hex characters, the length of a SHA-256 hex digest, used as the texture name in
     * every image URL.
     */
    private static final String HASH = "a".repeat(64);

    private static String item(String id, String image) {
        return "{\"url\":\"https://skinsmc.org/skin/" + id + "\",\"image\":{\"contentUrl\":\"" + image + "\"}}";
    }

    @Test void parseReadsEntriesCardsAndTheNextPage() throws Exception {
        // Of the four items only 7 and 8 survive: 9 has its image on another host and 10 its
        // detail URL on another host. Item 7's card gives its name with &amp; decoded and its
        // description with tags stripped; 8 has no card and is named Skin 8.
        String html = "<script type=\"application/ld+json\">{\"mainEntity\":{\"itemListElement\":["
                + item("7", "https://skinsmc.s3.us-east-2.amazonaws.com/" + HASH) + ","
                + item("8", "https://textures.minecraft.net/texture/" + HASH) + ","
                + item("9", "https://elsewhere.example/" + HASH) + ","
                + "{\"url\":\"https://elsewhere.example/skin/10\",\"image\":{\"contentUrl\":\"https://textures.minecraft.net/texture/" + HASH + "\"}}"
                + "]}}</script><a href=\"/skin/7\"><h4>Knight &amp; Squire</h4><small class=\"skin-desc\">Shining <b>armour</b></small></a>"
                + "<ul class=\"pagination\"><li><a href=\"/search/knight/3\">3</a></li></ul>";
        // Read as page 2, the pagination link to page 3 means there is a next page; read as page
        // 3, there is no later link.
        SkinCatalogue.Page page = SkinCatalogue.parse(html, 2);
        assertEquals(List.of(new SkinCatalogue.Entry("7", "Knight & Squire", "https://skinsmc.s3.us-east-2.amazonaws.com/" + HASH, -1, 0, "Shining armour"),
                new SkinCatalogue.Entry("8", "Skin 8", "https://textures.minecraft.net/texture/" + HASH)), page.entries());
        assertTrue(page.next());
        assertFalse(SkinCatalogue.parse(html, 3).next());
        assertEquals("SkinsMC's catalogue format changed. Local skins still work.",
                assertThrows(IOException.class, () -> SkinCatalogue.parse("<html><body>New look</body></html>", 1)).getMessage());
        assertEquals("Use a search up to 64 characters", assertThrows(IOException.class, () -> SkinCatalogue.query("x".repeat(65))).getMessage());
    }

    @Test void relevanceNeedsEveryWordAndRanksNamesAboveDescriptions() {
        var name = new SkinCatalogue.Entry("1", "Red Knights", "i", 5, 0, "");
        var described = new SkinCatalogue.Entry("2", "Guard", "i", 90, 0, "a red knight on duty");
        var meme = new SkinCatalogue.Entry("3", "Derp Red Knight", "i", 99, 0, "");
        var other = new SkinCatalogue.Entry("4", "Blue Knight", "i", 99, 0, "");
        assertEquals(0, SkinCatalogue.relevance(other, "red knight skin"));
        // Blue Knight lacks red and scores 0. The others are kept although none contains skin, so
        // that word is not required. Both name matches come before the description match, and Red
        // Knights leads Derp Red Knight despite 5 votes against 99.
        assertEquals(List.of(name, meme, described), SkinCatalogue.relevant(List.of(other, described, meme, name), "red knight skin"));
    }

    @Test void ratedRecommendationsLeaveOutBannedDeletedAndFlatSkins() {
        String json = "[" + rated("11111111-1111-1111-1111-111111111111", 5, "") + "," + rated("22222222-2222-2222-2222-222222222222", 50, "")
                + "," + rated("33333333-3333-3333-3333-333333333333", 99, ",\"banned\":true")
                + "," + rated("44444444-4444-4444-4444-444444444444", 99, ",\"deleted_at\":\"2026-01-01\"")
                + "," + rated("55555555-5555-5555-5555-555555555555", 99, ",\"colors\":[{\"amount\":90}]") + "]";
        // Banned, deleted and flat entries are dropped. The two left are ordered by upvotes (50
        // before 5), their ids get the rated- prefix, and the image URL is built from the hash.
        var entries = RatedRecommendations.parse(json, "");
        assertEquals(List.of("rated-22222222-2222-2222-2222-222222222222", "rated-11111111-1111-1111-1111-111111111111"),
                entries.stream().map(SkinCatalogue.Entry::id).toList());
        assertEquals("https://textures.minecraft.net/texture/" + HASH, entries.get(0).image());
        assertEquals(50, entries.get(0).votes());
    }

    /**
     * Every entry gets colors with amount 40 and extra is appended after it, so entry 55 carries a
     * second colors key with amount 90, which is what gets it dropped.
     */
    private static String rated(String id, int votes, String extra) {
        return "{\"id\":\"" + id + "\",\"hash\":\"" + HASH + "\",\"upvotes_lifetime\":" + votes + ",\"colors\":[{\"amount\":40}]" + extra + "}";
    }

    @Test void qualityScoresBlankAndSingleColourSkinsBelowZero() throws Exception {
        // A fully transparent image and a single-colour image both score -1.
        assertEquals(-1, SkinQuality.score(png(64, 64, 0)));
        assertEquals(-1, SkinQuality.score(png(64, 64, 0xFF336699)));
        assertTrue(SkinQuality.score(png(64, 64, 0xFF336699, 0xFFCC9933, 0xFF222222)) > 0);
    }
}
