// Stand-in for the outside services the mod talks to: SkinsMC's pages, CraftDex's trending list, the two skin
// image hosts and the Minecraft account API, answered by one HTTPS server on 127.0.0.1:443 by Host header.
// Its data is catalogue.csv beside it; each skin's PNG is drawn from its row and named by its SHA-256.
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Services {
    record Skin(String id, String name, String description, long votes, long players, boolean slim, String hash, byte[] png, double share) {}

    private static final int PAGE = 12;
    private final List<Skin> skins = new ArrayList<>();
    private final List<Skin> shuffled;
    private final Map<String, byte[]> textures = new ConcurrentHashMap<>();
    private final String token;
    private String activeHash, activeVariant;

    Services(Path catalogue, String token) throws Exception {
        this.token = token;
        for (String line : Files.readAllLines(catalogue)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            boolean slim = f[5].equals("slim");
            byte[] png = draw(Integer.parseInt(f[0]), f[6].isBlank() ? new String[0] : f[6].split(" "), slim);
            String hash = sha256(png);
            skins.add(new Skin(f[0], f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4]), slim, hash, png, commonest(png)));
            textures.put(hash, png);
        }
        shuffled = new ArrayList<>(skins);
        Collections.shuffle(shuffled, new Random());
        activeHash = skins.get(0).hash(); activeVariant = skins.get(0).slim() ? "SLIM" : "CLASSIC";
    }

    /** Paints each body part in 4 x 4 checks of the row's colours; slim skins leave their arms' spare column empty. */
    static byte[] draw(int seed, String[] colours, boolean slim) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        int[][] parts = {{0, 0, 32, 16}, {16, 16, 24, 16}, {40, 16, 16, 16}, {0, 16, 16, 16}, {16, 48, 16, 16}, {32, 48, 16, 16}};
        for (int p = 0; colours.length > 0 && p < parts.length; p++)
            for (int y = parts[p][1]; y < parts[p][1] + parts[p][3]; y++)
                for (int x = parts[p][0]; x < parts[p][0] + parts[p][2]; x++)
                    image.setRGB(x, y, 0xFF000000 | Integer.parseInt(colours[(p + seed + x / 4 + y / 4) % colours.length], 16));
        if (slim) for (int y = 20; y < 32; y++) { image.setRGB(54, y, 0); image.setRGB(55, y, 0); image.setRGB(46, y + 32, 0); image.setRGB(47, y + 32, 0); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String sha256(byte[] png) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png)); }

    /** Share in percent of a skin's commonest painted colour. */
    static double commonest(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
        Map<Integer, Integer> counts = new HashMap<>();
        int painted = 0;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
            int argb = image.getRGB(x, y);
            if (argb >>> 24 != 0) { painted++; counts.merge(argb, 1, Integer::sum); }
        }
        return painted == 0 ? 100 : 100.0 * Collections.max(counts.values()) / painted;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A SkinsMC listing page: its ld+json item list, a card per skin and a pagination list. */
    String page(List<Skin> found, int page, String base) {
        List<Skin> items = found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE));
        JsonArray list = new JsonArray();
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Skin s = items.get(i);
            JsonObject item = new JsonObject(), image = new JsonObject();
            item.addProperty("@type", "ListItem"); item.addProperty("position", i + 1);
            item.addProperty("url", "https://skinsmc.org/skin/" + s.id());
            image.addProperty("contentUrl", "https://skinsmc.s3.us-east-2.amazonaws.com/" + s.hash());
            item.add("image", image);
            list.add(item);
            cards.append("<a href=\"/skin/").append(s.id()).append("\" class=\"skin-card\"><h4>").append(html(s.name()))
                    .append("</h4><small class=\"text-muted skin-desc\">").append(html(s.description())).append("</small></a>\n");
        }
        JsonObject main = new JsonObject(), doc = new JsonObject();
        main.addProperty("@type", "ItemList"); main.add("itemListElement", list);
        doc.addProperty("@context", "https://schema.org"); doc.addProperty("@type", "CollectionPage"); doc.add("mainEntity", main);
        String next = page * PAGE < found.size() ? "<li class=\"page-item\"><a href=\"" + base + "/" + (page + 1) + "\">" + (page + 1) + "</a></li>" : "";
        return "<!DOCTYPE html><html><head><title>SkinsMC</title><script type=\"application/ld+json\">" + doc
                + "</script></head><body>\n" + cards + "<ul class=\"pagination\">" + next + "</ul></body></html>";
    }

    String trending() {
        JsonArray array = new JsonArray();
        for (Skin s : skins.stream().sorted((a, b) -> Long.compare(b.votes(), a.votes())).limit(12).toList()) {
            JsonObject o = new JsonObject(), colour = new JsonObject();
            JsonArray colours = new JsonArray();
            o.addProperty("id", UUID.nameUUIDFromBytes(s.id().getBytes(StandardCharsets.UTF_8)).toString());
            o.addProperty("hash", s.hash()); o.addProperty("upvotes_lifetime", s.votes()); o.addProperty("players_count", s.players());
            o.addProperty("banned", false); o.add("deleted_at", null);
            colour.addProperty("amount", s.share()); colours.add(colour); o.add("colors", colours);
            array.add(o);
        }
        return array.toString();
    }

    synchronized String profile() {
        JsonObject profile = new JsonObject();
        JsonArray worn = new JsonArray();
        // The profile id is derived from the access token and the name is always "Player", whereas
        // Minecraft's profile API returns the account's own UUID and player name.
        profile.addProperty("id", UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        profile.addProperty("name", "Player");
        if (activeHash != null) {
            JsonObject skin = new JsonObject();
            skin.addProperty("id", UUID.nameUUIDFromBytes(activeHash.getBytes(StandardCharsets.UTF_8)).toString());
            skin.addProperty("state", "ACTIVE");
            skin.addProperty("url", "http://textures.minecraft.net/texture/" + activeHash);
            skin.addProperty("variant", activeVariant);
            worn.add(skin);
        }
        // The capes list is always empty, whereas the real profile API lists the capes the account
        // owns.
        profile.add("skins", worn); profile.add("capes", new JsonArray());
        return profile.toString();
    }

    /** POST /minecraft/profile/skins: a multipart upload of variant and file, or JSON naming a texture held here. */
    synchronized int wear(String type, byte[] body) throws Exception {
        String variant, hash;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceFirst(".*boundary=", ""), text = new String(body, StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new HashMap<>();
            for (String part : text.split(Pattern.quote(boundary))) {
                Matcher m = Pattern.compile("(?s)name=\"([^\"]+)\".*?\r\n\r\n(.*)\r\n$").matcher(part);
                if (m.find()) fields.put(m.group(1), m.group(2));
            }
            if (!fields.containsKey("file") || !fields.containsKey("variant")) return 400;
            byte[] png = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
            BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
            // Only 64 x 64 uploads are accepted here, whereas Minecraft's skin upload also accepts
            // legacy 64 x 32 skins.
            if (image == null || image.getWidth() != 64 || image.getHeight() != 64) return 400;
            hash = sha256(png);
            textures.put(hash, png);
            variant = fields.get("variant");
        } else {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            // A JSON skin change only succeeds for a textures.minecraft.net URL whose hash this
            // server already holds, whereas the real API downloads the image from whatever URL it
            // is given.
            hash = json.get("url").getAsString().replaceFirst("^https?://textures\\.minecraft\\.net/texture/", "");
            if (!textures.containsKey(hash)) return 400;
            variant = json.get("variant").getAsString();
        }
        activeHash = hash; activeVariant = variant.toUpperCase(Locale.ROOT).equals("SLIM") ? "SLIM" : "CLASSIC";
        return 200;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""), path = x.getRequestURI().getRawPath();
            String method = x.getRequestMethod();
            Matcher m;
            switch (host) {
                case "skinsmc.org" -> {
                    if ((m = Pattern.compile("/random-minecraft-skins(?:/([0-9]+))?").matcher(path)).matches())
                        listing(x, shuffled, m.group(1), "/random-minecraft-skins");
                    else if ((m = Pattern.compile("/search/([^/]+)(?:/([0-9]+))?").matcher(path)).matches()) {
                        String term = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                        listing(x, skins.stream().filter(s -> (s.name() + " " + s.description()).toLowerCase(Locale.ROOT).contains(term)).toList(),
                                m.group(2), "/search/" + m.group(1));
                    } else send(x, 404, "text/plain", "Not found");
                }
                case "craftdex.net" -> {
                    if (path.equals("/skins/trending.json")) send(x, 200, "application/json", trending());
                    else send(x, 404, "text/plain", "Not found");
                }
                case "skinsmc.s3.us-east-2.amazonaws.com", "textures.minecraft.net" -> {
                    byte[] png = textures.get(path.replaceFirst(host.startsWith("textures") ? "^/texture/" : "^/", ""));
                    if (png == null) send(x, 404, "text/plain", "Not found");
                    else send(x, 200, "image/png", png);
                }
                case "api.minecraftservices.com" -> {
                    if (!("Bearer " + token).equals(x.getRequestHeaders().getFirst("Authorization"))) send(x, 401, "application/json", "{\"error\":\"UNAUTHORIZED\"}");
                    else if (method.equals("GET") && path.equals("/minecraft/profile")) send(x, 200, "application/json", profile());
                    else if (method.equals("POST") && path.equals("/minecraft/profile/skins")) {
                        int status = wear(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), x.getRequestBody().readAllBytes());
                        send(x, status, "application/json", status == 200 ? profile() : "{\"error\":\"Bad skin\"}");
                    } else if (method.equals("DELETE") && path.equals("/minecraft/profile/skins/active")) {
                        synchronized (this) { activeHash = null; activeVariant = null; }
                        send(x, 200, "application/json", profile());
                    } else send(x, 404, "application/json", "{\"error\":\"NOT_FOUND\"}");
                }
                default -> send(x, 404, "text/plain", "Unknown host " + host);
            }
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    private void listing(HttpExchange x, List<Skin> found, String number, String base) throws IOException {
        int page = number == null ? 1 : Integer.parseInt(number);
        if (page < 1 || (page - 1) * PAGE >= found.size()) send(x, 404, "text/html", "<html><body>No skins found</body></html>");
        else send(x, 200, "text/html; charset=utf-8", page(found, page, base));
    }

    private static void send(HttpExchange x, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /** Arguments: the key store with the services' certificate, the catalogue, and the account's access token. */
    public static void main(String[] args) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { keys.load(in, "changeit".toCharArray()); }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        Services services = new Services(Path.of(args[1]), args[2]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", services::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Stand-in services listening on 127.0.0.1:443 with " + services.skins.size() + " skins");
    }
}
