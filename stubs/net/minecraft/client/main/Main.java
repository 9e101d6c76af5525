// Stand-in for Minecraft's client entry point with NeoForge's loading: finds the mod on the class path,
// loads it, and plays a player's input, one command a line, on standard input.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class Main {
    private static final List<Class<?>> GAME_BUS = new ArrayList<>();
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final Map<String, Integer> KEY_CODES = Map.of("ESCAPE", InputConstants.KEY_ESCAPE,
            "ENTER", InputConstants.KEY_RETURN, "RETURN", InputConstants.KEY_RETURN, "TAB", InputConstants.KEY_TAB,
            "BACKSPACE", InputConstants.KEY_BACKSPACE);
    private static Minecraft mc;

    /**
     * Instead of opening a window and running a game loop, commands are read from standard input
     * until it ends or a line reads quit.
     */
    public static void main(String[] args) throws Exception {
        start(args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.strip().equals("quit"); )
            if (!line.isBlank()) System.out.print(handle(line.strip()));
        System.exit(0);
    }

    /** Starts the client as the launcher does, loads the mod and shows the title screen. */
    public static Minecraft start(String... args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        File gameDir = new File(options.getOrDefault("gameDir", "."));
        gameDir.mkdirs();
        User user = new User(options.getOrDefault("username", "Player"),
                UUID.fromString(options.getOrDefault("uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + options.getOrDefault("username", "Player")).getBytes(StandardCharsets.UTF_8)).toString())),
                options.getOrDefault("accessToken", ""));
        mc = new Minecraft(gameDir, user, Integer.parseInt(options.getOrDefault("width", "854")), Integer.parseInt(options.getOrDefault("height", "480")));
        GAME_BUS.clear(); KEYS.clear();
        loadMods();
        mc.setScreen(new TitleScreen());
        mc.render();
        return mc;
    }

    private static void loadMods() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Set<String> modIds = new HashSet<>();
            try (InputStream in = toml.openStream()) {
                Matcher ids = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (ids.find()) modIds.add(ids.group(1));
            }
            List<Class<?>> modBus = new ArrayList<>();
            for (String name : classes(toml)) {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    if (!modIds.contains(mod.value())) throw new IllegalStateException("Mod " + mod.value() + " is not declared in " + toml);
                    // Only a no-argument constructor is used; NeoForge can also pass a mod's
                    // constructor its event bus, container and dist.
                    type.getDeclaredConstructor().newInstance();
                    System.out.println("Loaded mod " + mod.value());
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && modIds.contains(subscriber.modid()) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT))
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : GAME_BUS).add(type);
            }
            post(modBus, new RegisterKeyMappingsEvent(KEYS));
        }
        JsonObject lang = JsonParser.parseString(new String(loader.getResourceAsStream("assets/pelvavex/lang/en_us.json").readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (KeyMapping key : KEYS)
            System.out.println("Key mapping \"" + text(lang, key.getName()) + "\" (" + keyName(key.getKey()) + ") in \"" + text(lang, key.getCategory()) + "\"");
    }

    private static String text(JsonObject lang, String key) { return lang.has(key) ? lang.get(key).getAsString() : key; }

    /** The classes in the class path root that holds the mod's neoforge.mods.toml, as NeoForge scans a mod file. */
    private static List<String> classes(URL toml) throws Exception {
        String url = toml.toString(), marker = "META-INF/neoforge.mods.toml";
        List<String> entries = new ArrayList<>();
        if (url.startsWith("jar:")) {
            try (JarFile jar = new JarFile(new File(new URL(url.substring(4, url.indexOf("!/"))).toURI()))) {
                jar.stream().forEach(e -> entries.add(e.getName()));
            }
        } else {
            Path root = Path.of(new URL(url.substring(0, url.length() - marker.length())).toURI());
            try (Stream<Path> files = Files.walk(root)) { files.forEach(p -> entries.add(root.relativize(p).toString().replace(File.separatorChar, '/'))); }
        }
        return entries.stream().filter(e -> e.endsWith(".class")).map(e -> e.substring(0, e.length() - 6).replace('/', '.')).sorted().toList();
    }

    /** Posts an event to the game bus. */
    public static void post(Object event) { post(GAME_BUS, event); }

    private static void post(List<Class<?>> subscribers, Object event) {
        for (Class<?> type : subscribers)
            for (Method method : type.getDeclaredMethods())
                if (method.isAnnotationPresent(net.neoforged.bus.api.SubscribeEvent.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    // Every matching handler runs, in no set order, with no priorities or
                    // cancellation as NeoForge's bus has.
                    try { method.invoke(null, event); }
                    catch (ReflectiveOperationException e) { throw new IllegalStateException(e.getCause()); }
                }
    }

    private static int keyCode(String name) {
        String key = name.strip().toUpperCase();
        if (KEY_CODES.containsKey(key)) return KEY_CODES.get(key);
        if (key.length() == 1) return key.charAt(0);
        throw new IllegalArgumentException("Unknown key " + name);
    }

    private static String keyName(int code) {
        return KEY_CODES.entrySet().stream().filter(e -> e.getValue() == code).map(Map.Entry::getKey).findFirst().orElse(String.valueOf((char) code));
    }

    /** Plays one line of player input, then runs the client's tasks, ticks and renders once. */
    public static String handle(String line) throws Exception {
        String[] words = line.strip().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "", out = "";
        double[] n = Arrays.stream(rest.split("\\s+")).filter(s -> s.matches("-?[0-9.]+")).mapToDouble(Double::parseDouble).toArray();
        switch (words[0]) {
            case "press" -> {
                int code = keyCode(rest);
                // A pressed key goes only to keyPressed and typed text only to charTyped; in
                // Minecraft a printable key gives both.
                if (mc.screen != null) mc.screen.keyPressed(code, 0, 0);
                else if (code == InputConstants.KEY_ESCAPE) mc.setScreen(new PauseScreen());
                else KEYS.stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
            }
            case "type" -> { if (mc.screen != null) for (char c : rest.toCharArray()) mc.screen.charTyped(c, 0); }
            case "click" -> {
                if (mc.screen == null) return "No screen is open\n";
                if (n.length == 2 && rest.matches("\\S+\\s+\\S+")) { mc.mouseX = (int) n[0]; mc.mouseY = (int) n[1]; }
                else {
                    AbstractWidget widget = find(rest);
                    if (widget == null) return "No widget \"" + rest + "\"\n";
                    mc.mouseX = widget.getX() + widget.getWidth() / 2; mc.mouseY = widget.getY() + widget.getHeight() / 2;
                }
                mc.screen.mouseClicked(mc.mouseX, mc.mouseY, 0);
                if (mc.screen != null) mc.screen.mouseReleased(mc.mouseX, mc.mouseY, 0);
            }
            case "drag" -> {
                // A drag is one press, a single dragged event for the whole move, and a release;
                // Minecraft sends a dragged event for each mouse move.
                mc.screen.mouseClicked(n[0], n[1], 0);
                mc.screen.mouseDragged(n[2], n[3], 0, n[2] - n[0], n[3] - n[1]);
                mc.screen.mouseReleased(n[2], n[3], 0);
                mc.mouseX = (int) n[2]; mc.mouseY = (int) n[3];
            }
            case "scroll" -> mc.screen.mouseScrolled(n[0], n[1], 0, n[2]);
            case "drop" -> mc.screen.onFilesDrop(Arrays.stream(rest.split("\\s+")).map(Path::of).toList());
            case "wait" -> {
                long end = System.currentTimeMillis() + (long) n[0];
                // Ticks here follow each loop of about 20 milliseconds, not Minecraft's fixed 20
                // ticks a second.
                while (System.currentTimeMillis() < end) { mc.runTasks(); mc.tick(); mc.render(); Thread.sleep(20); }
            }
            case "show" -> out = show();
            default -> out = "Unknown command " + words[0] + "\n";
        }
        // Every command also ticks and renders once, so the client advances by commands rather
        // than by time.
        mc.runTasks(); mc.tick(); mc.render();
        return out;
    }

    /** A visible widget whose label is the text, else whose label or tooltip holds it. */
    private static AbstractWidget find(String text) {
        List<AbstractWidget> visible = mc.screen.children().stream().filter(w -> w.visible).toList();
        return visible.stream().filter(w -> w.getMessage().getString().equals(text)).findFirst()
                .or(() -> visible.stream().filter(w -> w.getMessage().getString().contains(text) || tooltip(w).contains(text)).findFirst())
                .orElse(null);
    }

    private static String tooltip(AbstractWidget widget) { return widget.getTooltip() == null ? "" : widget.getTooltip().message().getString().replace("\n", " | "); }

    private static String show() {
        if (mc.screen == null) return "No screen (in game)\n";
        StringBuilder out = new StringBuilder("screen " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"\n");
        for (AbstractWidget w : mc.screen.children())
            if (w.visible) out.append("widget \"").append(w.getMessage().getString()).append("\" [").append(tooltip(w)).append("] at ")
                    .append(w.getX()).append(",").append(w.getY()).append(w.active ? "" : " inactive").append("\n");
        for (String drawn : mc.lastFrame.drawn) out.append(drawn).append("\n");
        return out.toString();
    }
}
