/*
 * Fetches catalogue pages and skin images over HTTPS from a fixed set of hosts and caches
 * normalised images. get checks each address against per-host rules, sends the request without
 * following redirects, and reads the body under a byte cap and a close timer. pixels adds the
 * cache on top of get, and image runs pixels on the two-thread WORK pool, returning a future.
 */
package dev.pelvavex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SkinDownloads {
    public record Download(byte[] png, String name) {}
    /**
     * A 3xx reply is never followed, so it fails the status check in get instead of reaching a
     * host that was never checked.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).followRedirects(HttpClient.Redirect.NEVER).build();
    public static final ExecutorService WORK = Executors.newFixedThreadPool(2, r -> { Thread t = new Thread(r, "Wardrobe catalogue"); t.setDaemon(true); return t; });
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "Wardrobe download timeout"); t.setDaemon(true); return t; });

    public static URI validateImage(String input) throws IOException {
        try {
            URI u = URI.create(input); String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            // Only bare https addresses pass, so any user info, explicit port, query or fragment
            // is refused; the IllegalArgumentException from malformed text becomes an IOException.
            if (!"https".equalsIgnoreCase(u.getScheme()) || u.getUserInfo() != null || u.getPort() != -1 || u.getQuery() != null || u.getFragment() != null) throw new IOException("Unsupported skin image address");
            // The path must be one segment of 32 to 64 hex digits on one host, or /texture/ plus
            // such a segment on the other; the host is compared in lower case.
            if ((host.equals("skinsmc.s3.us-east-2.amazonaws.com") && u.getPath().matches("/[a-fA-F0-9]{32,64}")) || (host.equals("textures.minecraft.net") && u.getPath().matches("/texture/[a-fA-F0-9]{32,64}"))) return u;
            throw new IOException("Unsupported skin image host");
        } catch (IllegalArgumentException e) { throw new IOException("Invalid image address"); }
    }

    /** Reads at most {@code max} bytes plus one sentinel byte. */
    public static byte[] readLimited(InputStream input, int max) throws IOException {
        byte[] bytes = input.readNBytes(max + 1);
        if (bytes.length > max) throw new IOException("The site's response is too large");
        return bytes;
    }

    /** A non-200 HTTP response, as opposed to a transport failure. */
    public static final class HttpFailure extends IOException {
        public final int status;
        HttpFailure(int status, String message) { super(message); this.status = status; }
    }

    public static byte[] get(URI uri, int limit) throws Exception {
        String host = uri.getHost() == null ? "" : uri.getHost();
        if (host.equals("skinsmc.org")) {
            // The root, random-minecraft-skins and search/<term> are allowed, each with an
            // optional numeric page, for example /search/knight/2.
            if (!"https".equals(uri.getScheme()) || uri.getUserInfo() != null || uri.getPort() != -1 || uri.getQuery() != null || uri.getFragment() != null || !uri.getRawPath().matches("/(?:random-minecraft-skins(?:/[0-9]+)?|search/[^/]+(?:/[0-9]+)?)?")) throw new IOException("Unsupported catalogue address");
        } else if (host.equals("craftdex.net")) {
            if (!"https".equals(uri.getScheme()) || uri.getUserInfo() != null || uri.getPort() != -1 || uri.getQuery() != null || !uri.getRawPath().matches("/skins/(?:trending|tag/[^/]+)\\.json")) throw new IOException("Unsupported rating source");
        } else validateImage(uri.toString());
        HttpRequest req = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(20)).header("User-Agent", "PelvaVex/1.0 (Minecraft client skin browser)").GET().build();
        HttpResponse<InputStream> response = HTTP.send(req, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream input = response.body()) {
            // Checked inside the try so the body stream is still closed; HttpFailure keeps the
            // status so callers can tell a 429 from a network error.
            if (response.statusCode() != 200) throw new HttpFailure(response.statusCode(), switch (response.statusCode()) { case 404 -> "No catalogue page was found."; case 429 -> "The skin site is busy. Please wait before searching again."; case 403 -> "SkinsMC declined this request. Try again later or import a local PNG."; default -> "SkinsMC returned HTTP " + response.statusCode() + ". Try again later."; });
            // A missing Content-Length counts as 0, which leaves the cap to readLimited.
            if (response.headers().firstValueAsLong("Content-Length").orElse(0) > limit) throw new IOException("The site's response is too large");
            // If the body stalls, closing the stream after 20 seconds makes the blocked read
            // throw; cancelling once reading ends stops a later stray close.
            var timeout = TIMER.schedule(() -> { try { input.close(); } catch (IOException ignored) {} }, 20, TimeUnit.SECONDS);
            try { return readLimited(input, limit); } finally { timeout.cancel(false); }
        }
    }

    /** Cached normalised images of a specific thumbnail or full texture address. */
    private static final LinkedHashMap<String, byte[]> PIXELS = new LinkedHashMap<>(64, 0.75f, true);
    public static byte[] pixels(String url) throws Exception {
        URI uri = validateImage(url);
        // Access order moves each hit to the end, so the first key is the least recently used. The
        // lock is released during the download, so two misses on one address both fetch and the
        // later put wins.
        synchronized (PIXELS) { byte[] cached = PIXELS.get(url); if (cached != null) return cached; }
        byte[] png = SkinImages.normalise(get(uri, 1024 * 1024));
        synchronized (PIXELS) {
            PIXELS.put(url, png);
            long bytes = PIXELS.values().stream().mapToLong(v -> v.length).sum();
            // Evicts least recently used entries until at most 64 remain and they total at most 8
            // MiB, with the total summed afresh after each insert.
            while (PIXELS.size() > 64 || bytes > 8 * 1024 * 1024) { String first = PIXELS.keySet().iterator().next(); bytes -= PIXELS.remove(first).length; }
            return png;
        }
    }

    /** Downloads and normalises a skin image on the catalogue executor. */
    public static CompletableFuture<Download> image(String url, String name) {
        // Checked exceptions are wrapped in CompletionException because the supplier cannot throw
        // them, and the future completes with that wrapper.
        return CompletableFuture.supplyAsync(() -> { try { return new Download(pixels(url), name); } catch (Exception e) { throw new CompletionException(e); } }, WORK);
    }
}
