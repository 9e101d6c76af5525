package dev.pelvavex;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import services.Services;

/** Plays the mod through the stand-in client as a player would, in a game directory of its own. */
final class Player {
    /**
     * Overridable with -DaccessToken; the services are started with this same token.
     */
    static final String TOKEN = System.getProperty("accessToken", "local-session-token");
    static final String UUID = "5f8eb73b-25be-4c5a-a50f-d27d65e30ca0";
    static Path gameDir;

    static void start(String token) throws Exception {
        // Only the first start in a JVM makes a directory and starts the services; later starts
        // reuse both, so test classes share one library.
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("pelvavex");
            services();
        }
        Main.start("--gameDir", gameDir.toString(), "--username", "Player", "--uuid", UUID, "--accessToken", token);
    }

    /** Starts the stand-in services in this test's JVM, with the tests' token, unless the README's start already runs them. */
    private static void services() throws Exception {
        try {
            // Keystore, catalogue and the token the services accept.
            Services.main(new String[] {"target/stubs-server.p12", "stubs/services/catalogue.csv", TOKEN});
        } catch (BindException running) {
            System.out.println("Stand-in services already running: " + running.getMessage());
        }
    }

    /** Back in game with no screen open. */
    static void inGame() { Minecraft.getInstance().setScreen(null); }

    /** Plays the lines and returns what the last one printed. */
    static String play(String... lines) throws Exception {
        String out = "";
        // Each line's output replaces the previous one, so only the last is returned.
        for (String line : lines) out = Main.handle(line);
        return out;
    }

    /** Lets the client run until the screen shows the text. */
    static String await(String text) throws Exception {
        String shown = "";
        // Polls every 100 ms of game time for up to 20 s of wall time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if ((shown = play("wait 100", "show")).contains(text)) return shown;
        }
        // fail throws, so nothing is returned here.
        return fail("Never showed " + text + ":\n" + shown);
    }

    /** A w x h PNG painted in 4 x 4 checks of the colours. */
    static byte[] png(int w, int h, int... colours) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Neighbouring 4 x 4 squares take the next colour, e.g. two colours alternate; one colour
        // fills the image, and none throws ArithmeticException.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, colours[(x / 4 + y / 4) % colours.length]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Path file(String name, byte[] bytes) throws Exception {
        // A file of the same name is overwritten.
        return Files.write(Files.createDirectories(gameDir.resolve("files")).resolve(name), bytes);
    }
}
