// Stand-in for Minecraft's client: screens, textures, the user, and the task queue of its render thread.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font(id -> new FontSet(), false);
    public Screen screen;
    public LocalPlayer player;
    public int mouseX, mouseY;
    public GuiGraphics lastFrame = new GuiGraphics();
    private final int width, height;
    private final User user;
    private final TextureManager textures = new TextureManager();
    private final SkinManager skins = new SkinManager();
    private final EntityModelSet models = new EntityModelSet();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, User user, int width, int height) {
        this.gameDirectory = gameDirectory; this.user = user; this.width = width; this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public User getUser() { return user; }
    public GameProfile getGameProfile() { return new GameProfile(user.getProfileId(), user.getName()); }
    public TextureManager getTextureManager() { return textures; }
    public SkinManager getSkinManager() { return skins; }
    public EntityModelSet getEntityModels() { return models; }

    /**
     * Tasks are always queued here until runTasks, even from the thread that runs them, where
     * Minecraft runs a task at once unless one is already running.
     */
    public void execute(Runnable task) { tasks.add(task); }
    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> { try { task.run(); done.complete(null); } catch (Throwable e) { done.completeExceptionally(e); } });
        return done;
    }
    public void runTasks() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); }

    /**
     * A null screen stays null here; Minecraft opens the title screen instead when no world is
     * loaded.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, width, height);
    }

    public void tick() { if (screen != null) screen.tick(); Main.post(new ClientTickEvent.Post()); }
    public void render() {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.render(g, mouseX, mouseY, 0);
        lastFrame = g;
    }
}
