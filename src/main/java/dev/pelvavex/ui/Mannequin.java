/*
 * Renders the player-model preview, either as a live mannequin that spins, turns, zooms and pops
 * in on selection, or as a static thumbnail at a set rotation. Input methods only move targets;
 * render() advances angle and zoom towards them with Motion.spring, using the real time since its
 * previous call, and then hands size and angle to draw(). Both models are baked on first use and
 * reused, which is why AdultPreview.prepare runs before every draw.
 */
package dev.pelvavex.ui;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class Mannequin {
    private PlayerModel<LivingEntity> classic, slim;
    private long last, selected = System.nanoTime();
    private float angle = -20, targetAngle = -20, angleVelocity;
    private float zoom = 1, targetZoom = 1, zoomVelocity;
    private boolean spinning = true;

    public boolean spinning() { return spinning; }
    public void toggle() { spinning = !spinning; }
    public void turn() { targetAngle += 180; }
    /**
     * Dragging sets the angle straight to the target with no spring and stops the auto-spin; 10 px
     * of drag turns the model 14 degrees.
     */
    public void drag(double dx) { targetAngle = (float)(targetAngle + dx * 1.4); angle = targetAngle; angleVelocity = 0; spinning = false; }
    /**
     * Zoom multiplies by exp(0.06·delta), so equal scroll steps change size by equal ratios,
     * clamped to 0.7 to 1.55; one step of +1 gives about ×1.062.
     */
    public void zoom(double delta) { targetZoom = (float) Math.max(.7, Math.min(1.55, targetZoom * Math.exp(delta * .06))); }
    /**
     * Moves the target by the shortest turn, between -180 and 180 degrees, to an angle equal to
     * -20 modulo 360, so the reset does not unwind whole spins: from 400 the target becomes 340.
     */
    public void reset() { targetZoom = 1; targetAngle += (((-20 - targetAngle) % 360) + 540) % 360 - 180; }
    public void select() { selected = System.nanoTime(); }

    public void render(GuiGraphics g, ResourceLocation texture, int cx, int y, int h, boolean thin) {
        Minecraft mc = Minecraft.getInstance();
        if (classic == null) {
            classic = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
            slim = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }
        PlayerModel<LivingEntity> m = thin ? slim : classic; AdultPreview.prepare(m);
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stalled frame cannot make the springs leap; the first frame
        // after creation assumes 16 ms.
        double dt = last == 0 ? .016 : Math.min(.1, (now - last) / 1_000_000_000.0);
        // Auto-spin turns 7 degrees per second.
        if (spinning) targetAngle += dt * 7;
        var turn = Motion.spring(angle, angleVelocity, targetAngle, dt, 12);
        var magnify = Motion.spring(zoom, zoomVelocity, targetZoom, dt, 13);
        angle = turn[0]; angleVelocity = turn[1]; zoom = magnify[0]; zoomVelocity = magnify[1]; last = now;
        // After select(), the height eases from 94% to 100% over Motion.enter's 260 ms, and the
        // lost height is split above and below to keep the figure centred. Zoom then scales about
        // the same centre: h 200 at zoom 1.2 gives 240, with y moved up 20.
        int animated = Math.max(1, (int)(h * (.94 + .06 * Motion.enter(selected, now))));
        y += (h - animated) / 2; int z = Math.max(1, (int)(animated * zoom)); y -= (z - animated) / 2; h = z;
        draw(g, texture, cx, y, h, m, angle);
    }

    public void thumbnail(GuiGraphics g, ResourceLocation texture, int cx, int y, int h, boolean thin) {
        thumbnail(g, texture, cx, y, h, thin, 0);
    }

    /**
     * Uses none of the spring state or timers, so thumbnails never animate or disturb the live
     * mannequin's motion.
     */
    public void thumbnail(GuiGraphics g, ResourceLocation texture, int cx, int y, int h, boolean thin, float rotation) {
        if (classic == null) {
            Minecraft mc = Minecraft.getInstance();
            classic = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
            slim = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }
        PlayerModel<LivingEntity> m = thin ? slim : classic; AdultPreview.prepare(m);
        draw(g, texture, cx, y, h, m, rotation);
    }

    /**
     * Flushes pending GUI drawing before switching to inventory-entity lighting, then flushes
     * again so the model is drawn under that lighting. The finally block restores the pose stack
     * and item lighting even if rendering throws.
     */
    private void draw(GuiGraphics g, ResourceLocation texture, int cx, int y, int h, PlayerModel<LivingEntity> m, float rotation) {
        g.flush(); Lighting.setupForEntityInInventory(); g.pose().pushPose();
        try { AdultPreview.position(g.pose(), cx, y, h, rotation);
            m.renderToBuffer(g.pose(), g.bufferSource().getBuffer(RenderType.entityTranslucent(texture)),
                    15728880, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF); g.flush();
        } finally { g.pose().popPose(); Lighting.setupFor3DItems(); }
    }
}
