/*
 * Changes the signed-in Minecraft account's skin through the Minecraft services web API, and can
 * put the replaced skin back. apply and undo both claim BUSY and read the session token and paths
 * on the calling thread. They then run their network and file work on one worker thread and pass a
 * result message back on the game's main thread. apply stores the replaced skin as JSON (reset
 * flag, url, variant) in a per-profile backup file, which undo reads to either delete the active
 * skin or post that URL again.
 */
package dev.pelvavex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public final class AccountSkins {
	private static final String BASE = "https://api.minecraftservices.com";
	/**
	 * Redirects are not followed, so a 3xx reply reaches the status check in request and fails
	 * there.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15))
			.followRedirects(HttpClient.Redirect.NEVER).build();
	/**
	 * With a single worker thread, uploads and restores run one after another; as a daemon thread
	 * it does not keep the JVM alive.
	 */
	private static final ExecutorService WORK = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Skin Wardrobe uploads");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Cleared only on the main thread just before the callback runs, so a second apply or undo
	 * returns early, without calling done, until then.
	 */
	public static final AtomicBoolean BUSY = new AtomicBoolean();

	/**
	 * Named by profile id so each account keeps its own backup.
	 */
	public static Path backup() {
		return Library.get().root
				.resolve("account-before-" + Minecraft.getInstance().getUser().getProfileId() + ".json");
	}

	/**
	 * A null type leaves out Content-Type and a null body sends an empty body; only 2xx responses
	 * are returned.
	 */
	private static HttpResponse<String> request(String method, String path, String token, String type, byte[] body)
			throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(BASE + path)).timeout(Duration.ofSeconds(30))
				.header("Authorization", "Bearer " + token);
		if (type != null)
			b.header("Content-Type", type);
		b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		HttpResponse<String> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
		// For example, 403 yields the sign-in message, 429 the rate message, and 500 "returned
		// HTTP 500".
		if (r.statusCode() < 200 || r.statusCode() >= 300) {
			throw new IOException(
					switch (r.statusCode()) {
						case 401, 403 -> "Session expired or account unavailable. Sign in again in your launcher.";
						case 429 -> "Minecraft is limiting skin changes. Wait before trying again.";
						default -> "Minecraft skin service returned HTTP " + r.statusCode() + ". Try again later.";
					});
		}
		return r;
	}

	/**
	 * Builds two form parts, the variant text "slim" or "classic" and then the PNG as skin.png,
	 * closed by the final boundary marker.
	 */
	static byte[] multipart(byte[] png, boolean slim, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n"
				+ (slim ? "slim" : "classic") + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"skin.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.write(png);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	public static void apply(Library.Skin skin, Consumer<String> done) {
		// Another operation is running, so done is never called for this request.
		if (!BUSY.compareAndSet(false, true))
			return;
		Minecraft mc = Minecraft.getInstance();
		String token = mc.getUser().getAccessToken();
		Path file = Library.get().path(skin);
		Path backup = backup();
		boolean slim = skin.slim;
		WORK.execute(() -> {
			String result;
			try {
				// The file is checked before any network call, so a bad image fails without
				// touching the account.
				byte[] png = Library.validate(file);
				String profile = request("GET", "/minecraft/profile", token, null, null).body();
				JsonObject obj = JsonParser.parseString(profile).getAsJsonObject();
				JsonObject old = new JsonObject();
				// Stays true when no skin has state ACTIVE; undo then deletes the active skin
				// instead of posting one.
				old.addProperty("reset", true);
				for (JsonElement element : obj.getAsJsonArray("skins")) {
					JsonObject s = element.getAsJsonObject();
					if ("ACTIVE".equals(s.get("state").getAsString())) {
						old.addProperty("reset", false);
						old.addProperty("url", s.get("url").getAsString());
						old.addProperty("variant", s.get("variant").getAsString().toLowerCase(Locale.ROOT));
						break;
					}
				}
				// Save the current skin first, but wait for Minecraft's main thread to
				// confirm it before writing the independent recovery copy.
				if (!old.get("reset").getAsBoolean()) {
					URI previous = URI.create(old.get("url").getAsString());
					// Only the path of the stored URL is used, re-rooted on the textures host.
					byte[] prior = SkinDownloads.pixels("https://textures.minecraft.net" + previous.getPath());
					boolean priorSlim = "slim".equals(old.get("variant").getAsString());
					// get() blocks the worker until the main thread has saved the skin; a failure
					// there is not an IOException, so the generic message is shown.
					mc.submit(() -> {
						try {
							Library.Skin saved = Library.get().add(prior, "Previous account skin", priorSlim);
							Library.get().remember(saved);
						} catch (IOException e) {
							throw new CompletionException(e);
						}
					}).get();
				}
				// Written before the upload and removed only after it succeeds, so a failed upload
				// leaves the existing backup unchanged.
				Library.atomic(backup.resolveSibling(backup.getFileName() + ".pending"),
						old.toString().getBytes(StandardCharsets.UTF_8));

				String boundary = "Wardrobe" + UUID.randomUUID().toString().replace("-", "");
				request("POST", "/minecraft/profile/skins", token,
						"multipart/form-data; boundary=" + boundary, multipart(png, slim, boundary));
				// From here on the backup describes the skin this upload replaced.
				Library.atomic(backup, old.toString().getBytes(StandardCharsets.UTF_8));
				Files.deleteIfExists(backup.resolveSibling(backup.getFileName() + ".pending"));
				result = "Account skin updated. Rejoin for other players to refresh.";
			} catch (Exception e) {
				// IOException messages, such as those from request, are shown as they are; any
				// other failure gets a fixed message.
				result = e instanceof IOException ? e.getMessage()
						: "Could not update skin. Check your connection and try again.";
			}
			String message = result;
			mc.execute(() -> {
				BUSY.set(false);
				done.accept(message);
			});
		});
	}

	/**
	 * Leaves the backup file as it is, so calling undo again re-applies the same stored skin.
	 */
	public static void undo(Consumer<String> done) {
		if (!BUSY.compareAndSet(false, true))
			return;
		Minecraft mc = Minecraft.getInstance();
		String token = mc.getUser().getAccessToken();
		Path backup = backup();
		WORK.execute(() -> {
			String result;
			try {
				// A missing backup file throws an IOException, whose message is passed to done.
				JsonObject old = JsonParser.parseString(Files.readString(backup)).getAsJsonObject();
				if (old.get("reset").getAsBoolean())
					request("DELETE", "/minecraft/profile/skins/active", token, null, null);
				else {
					URI url = URI.create(old.get("url").getAsString());
					// Only a textures host URL with a hex path such as /texture/ab12 is accepted;
					// anything else fails before any request is sent.
					if (!"textures.minecraft.net".equals(url.getHost())
							|| !url.getPath().matches("/texture/[a-fA-F0-9]+"))
						throw new IOException("Backup contains an invalid skin URL");
					JsonObject body = new JsonObject();
					// Rebuilt from the fixed host and the checked path, so a port or query in the
					// stored URL is dropped.
					body.addProperty("url", "https://textures.minecraft.net" + url.getPath());
					body.addProperty("variant", old.get("variant").getAsString());
					request("POST", "/minecraft/profile/skins", token, "application/json",
							body.toString().getBytes(StandardCharsets.UTF_8));
				}
				result = "Previous account skin restored. Rejoin to refresh.";
			} catch (Exception e) {
				result = e instanceof IOException ? e.getMessage() : "Could not restore skin. Try again later.";
			}
			String message = result;
			mc.execute(() -> {
				BUSY.set(false);
				done.accept(message);
			});
		});
	}
}
