/*
 * Searches an online skin catalogue and turns its result pages into ranked, filtered Entry lists.
 * search validates the query, builds the page address, and checks a small shared cache before
 * downloading. It then parses the structured listing data and the visible card HTML, merges feed
 * suggestions on the first page of an empty search, ranks other searches by word relevance, and
 * caches the outcome for ten minutes. Helpers normalise user text, strip HTML from names and
 * descriptions, and score how well an entry matches the search words.
 */
package dev.pelvavex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Validates SkinsMC's page-local structured search results. */
public final class SkinCatalogue {
    /**
     * A votes value of -1 marks an entry with no rating; catalogue pages produce these, while feed
     * suggestions carry zero or more.
     */
    public record Entry(String id, String name, String image, long votes, long players, String description) {
        public Entry(String id, String name, String image, long votes, long players) {
            this(id, name, image, votes, players, "");
        }
        public Entry(String id, String name, String image) { this(id, name, image, -1, 0, ""); }
    }


    /**
     * Sorts by votes, then players, both descending: (10,5), (3,100), (10,9) becomes (10,9),
     * (10,5), (3,100).
     */
    public static List<Entry> ranked(List<Entry> entries) {
        return entries.stream()
            .sorted(Comparator
                .comparingLong(Entry::votes).reversed()
                .thenComparing(Comparator.comparingLong(Entry::players).reversed()))
            .toList();
    }

    public record Page(List<Entry> entries, int number, boolean next) { }

    private record Cached(Page page, long expires) { }
    /**
     * Access-ordered map, so its first key is the least recently used one; search evicts from the
     * front to keep at most 24 pages.
     */
    private static final Map<String, Cached> CACHE =
        new LinkedHashMap<>(16, 0.75f, true);

    /**
     * Trims and collapses internal whitespace runs, so "  red   fox " becomes "red fox", then
     * enforces the length cap and rejects control characters.
     */
    public static String query(String input) throws IOException {
        String q = input.strip().replaceAll("\\s+", " ");
        if (q.length() > 64) throw new IOException("Use a search up to 64 characters");
        if (q.codePoints().anyMatch(Character::isISOControl)) {
            throw new IOException("Invalid search text");
        }
        return q;
    }

    /**
     * Sends the site only the longest non-filler word, for example "minecraft dragon skin" becomes
     * "dragon"; if every word is filler, the lowercased input is used.
     */
    public static String searchTerm(String input) {
        return Arrays.stream(words(input).split(" +"))
            .filter(t -> !Set.of("minecraft", "skin", "skins", "a", "the", "with", "and").contains(t))
            .max(Comparator.comparingInt(String::length)).orElse(input.strip().toLowerCase(Locale.ROOT));
    }

    /**
     * Pages run from 1 to 1000; page 1 has no number suffix, an empty query uses the random
     * listing, and spaces are encoded as %20 instead of "+".
     */
    public static URI address(String input, int page) throws IOException {
        if (page < 1 || page > 1_000) throw new IOException("Invalid catalogue page");
        String q = query(input);
        String base = q.isEmpty() ? "/random-minecraft-skins"
            : "/search/" + URLEncoder.encode(searchTerm(q), StandardCharsets.UTF_8).replace("+", "%20");
        return URI.create("https://skinsmc.org" + base + (page == 1 ? "" : "/" + page));
    }

    public static CompletableFuture<Page> search(String q, int page) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                URI uri = address(q, page);
                // The key uses the normalised, lowercased query, so "Red  Fox" and "red fox" share
                // one cached page.
                String key = query(q).toLowerCase(Locale.ROOT) + "|" + page;
                synchronized (CACHE) {
                    Cached cached = CACHE.get(key);
                    // Expired entries are not removed here; the next put for the same key replaces
                    // them.
                    if (cached != null && cached.expires > System.currentTimeMillis()) {
                        return cached.page;
                    }
                }
                Page result;
                try {
                    result = parse(new String(SkinDownloads.get(uri, 2_097_152), StandardCharsets.UTF_8), page);
                } catch (SkinDownloads.HttpFailure e) {
                    // A missing page is reported as an empty last page, not an error.
                    if (e.status == 404) return new Page(List.of(), page, false);
                    throw e;
                }
                // On the first page of an empty search, suggestions are put together with
                // catalogue entries; unrated catalogue entries sort after rated ones, and
                // duplicate images keep only the first, higher-ranked copy.
                if (query(q).isEmpty() && page == 1) {
                    try {
                        ArrayList<Entry> combined = new ArrayList<>(RatedRecommendations.fetch(""));
                        combined.addAll(result.entries());
                        HashSet<String> seen = new HashSet<>();
                        result = new Page(ranked(combined).stream().filter(e -> seen.add(e.image())).toList(),
                            page, result.next());
                    } catch (Exception ignored) {}
                }
                // Only non-empty searches are filtered and re-sorted by relevance before the final
                // pass.
                result = new Page(SkinQuality.improve(query(q).isEmpty() ? result.entries() : relevant(result.entries(), q), q), page, result.next());
                synchronized (CACHE) {
                    CACHE.put(key, new Cached(result, System.currentTimeMillis() + 600_000));
                    while (CACHE.size() > 24) CACHE.remove(CACHE.keySet().iterator().next());
                }
                return result;
            } catch (Exception e) {
                // Wraps checked failures so they surface through the returned future.
                throw new CompletionException(e);
            }
        }, SkinDownloads.WORK);
    }

    /**
     * Items come from the first ld+json block whose mainEntity holds itemListElement; names and
     * descriptions come from the card links, matched by numeric skin id.
     */
    public static Page parse(String html, int page) throws IOException {
        try {
            Matcher scripts = Pattern.compile(
                "<script[^>]*type=[\"']application/ld\\+json[\"'][^>]*>(.*?)</script>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
            JsonArray list = null;
            while (scripts.find()) {
                JsonElement doc = JsonParser.parseString(scripts.group(1));
                if (!doc.isJsonObject()) continue;
                JsonObject obj = doc.getAsJsonObject();
                if (!obj.has("mainEntity") || !obj.get("mainEntity").isJsonObject()) continue;
                JsonObject main = obj.getAsJsonObject("mainEntity");
                if (main.has("itemListElement")) {
                    list = main.getAsJsonArray("itemListElement");
                    break;
                }
            }
            // An IOException thrown here keeps its own message, because the catch below rethrows
            // IOExceptions unchanged.
            if (list == null) throw new IOException("SkinsMC's catalogue format changed. Local skins still work.");

            Map<String, String> names = new HashMap<>();
            Map<String, String> descriptions = new HashMap<>();
            Matcher cards = Pattern.compile("<a\\s+href=[\"']/skin/([0-9]+)[\"'][^>]*>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
            while (cards.find()) {
                Matcher title = Pattern.compile("<h4[^>]*>(.*?)</h4>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(cards.group(2));
                if (title.find()) names.put(cards.group(1), clean(title.group(1)));
                Matcher description = Pattern.compile(
                    "<small[^>]*class=[\"'][^\"']*skin-desc[^\"']*[\"'][^>]*>(.*?)</small>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(cards.group(2));
                // Descriptions keep up to 512 characters, against the 96 that clean allows names.
                if (description.find()) descriptions.put(cards.group(1), clean(description.group(1), 512));
            }

            ArrayList<Entry> entries = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (JsonElement raw : list) {
                // Stops after 100 accepted entries.
                if (entries.size() >= 100) break;
                try {
                    JsonObject item = raw.getAsJsonObject();
                    URI pageUrl = URI.create(item.get("url").getAsString());
                    // Only item URLs on the catalogue host with a numeric /skin/ path are kept;
                    // substring(6) takes the digits after "/skin/".
                    if (!"skinsmc.org".equals(pageUrl.getHost())
                            || !pageUrl.getPath().matches("/skin/[0-9]+")) continue;
                    String id = pageUrl.getPath().substring(6);
                    String image = SkinDownloads.validateImage(
                        item.getAsJsonObject("image").get("contentUrl").getAsString()).toString();
                    // Repeated ids keep their first item; a skin without a card title is named
                    // "Skin" plus its id.
                    if (seen.add(id)) entries.add(new Entry(id, names.getOrDefault(id, "Skin " + id), image,
                        -1, 0, descriptions.getOrDefault(id, "")));
                } catch (Exception ignored) {}
            }

            String pagination = "";
            Matcher nav = Pattern.compile("<ul[^>]*class=[\"'][^\"']*pagination[^\"']*[\"'][^>]*>(.*?)</ul>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
            while (nav.find()) pagination += nav.group(1);
            Matcher links = Pattern.compile(
                "href=[\"'](/(?:search/[^\"']+|random-minecraft-skins)/([0-9]+))[\"']",
                Pattern.CASE_INSENSITIVE).matcher(pagination);
            boolean next = false;
            // There is a next page only when some pagination link names page + 1 exactly.
            while (links.find()) if (Integer.parseInt(links.group(2)) == page + 1) { next = true; break; }
            return new Page(List.copyOf(entries), page, next);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as malformed JSON, are reported with one generic message.
            throw new IOException("Couldn't read the skin catalogue. Try another search.");
        }
    }

    /**
     * Decomposes accents and strips the marks, lowercases, and turns every run of non-letters and
     * non-digits into a single space, so "Café-Noir!" becomes "cafe noir".
     */
    private static String words(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFKD)
            .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
            .replaceAll("[^\\p{L}\\p{N}]+", " ").strip();
    }

    /**
     * Each non-filler query word must appear in the name or description, or the score is 0. A name
     * hit adds 8 and a description-only hit adds 1. Words over four letters ending in s match with
     * or without the s. The whole query inside the name adds 20. Each listed novelty word in the
     * name but not in the query costs 6, and the result is at least 1. For "red dragons" against
     * "Red Dragon Derp": 8 + 8 − 6 = 10.
     */
    public static int relevance(Entry entry, String query) {
        String q = words(query), name = words(entry.name());
        String body = name + " " + words(entry.description());
        if (q.isEmpty()) return 1;
        String[] tokens = Arrays.stream(q.split(" +"))
            .filter(t -> !Set.of("minecraft", "skin", "skins", "a", "the", "with", "and").contains(t))
            .toArray(String[]::new);
        int score = 0;
        for (String token : tokens) {
            String stem = token.endsWith("s") && token.length() > 4 ? token.substring(0, token.length() - 1) : token;
            if (Arrays.stream(body.split(" +")).noneMatch(t -> t.equals(stem) || t.equals(stem + "s"))) return 0;
            score += Arrays.stream(name.split(" +")).anyMatch(t -> t.equals(stem) || t.equals(stem + "s")) ? 8 : 1;
        }
        if (name.contains(q)) score += 20;
        for (String variant : new String[]{"derp", "derpy", "meme", "troll", "duck", "pikachu", "sans", "christmas", "santa", "glitch", "glitched"}) {
            if (Arrays.asList(name.split(" +")).contains(variant)
                    && !Arrays.asList(q.split(" +")).contains(variant)) score -= 6;
        }
        return Math.max(1, score);
    }

    /**
     * Relevance is highest first, with ties broken by votes.
     */
    public static List<Entry> relevant(List<Entry> entries, String query) {
        return entries.stream()
            .filter(e -> relevance(e, query) > 0)
            .sorted(Comparator.comparingInt((Entry e) -> relevance(e, query)).reversed()
                .thenComparing(Comparator.comparingLong(Entry::votes).reversed()))
            .toList();
    }

    public static String clean(String text) { return clean(text, 96); }
    /**
     * Strips tags and decodes common named and numeric entities; numeric ones that are invalid,
     * overflow, or name control characters are dropped, so "&#233;" becomes "é" and "&#7;"
     * disappears.
     */
    private static String clean(String text, int max) {
        String value = text.replaceAll("<[^>]*>", "");
        value = value.replace("&amp;", "&").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&nbsp;", " ");
        Matcher entities = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);").matcher(value);
        StringBuffer out = new StringBuffer();
        while (entities.find()) {
            String r = "";
            try {
                String n = entities.group(1);
                int code = Integer.parseInt(n.startsWith("x") ? n.substring(1) : n,
                    n.startsWith("x") ? 16 : 10);
                if (Character.isValidCodePoint(code) && !Character.isISOControl(code))
                    r = new String(Character.toChars(code));
            } catch (Exception ignored) {}
            entities.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        entities.appendTail(out);
        // Removes the section sign, which Minecraft text treats as a formatting prefix, then
        // collapses whitespace and cuts the text to max characters.
        value = out.toString().replace("§", "").replaceAll("\\s+", " ").strip();
        return value.substring(0, Math.min(max, value.length()));
    }
}
