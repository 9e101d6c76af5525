/*
 * Puts a player model into a fixed adult pose and places it in a GUI pose stack; Mannequin calls
 * prepare and then position before every draw.
 */
package dev.pelvavex.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;

/** The one allocation-free adult template used both live and for cached thumbnails. */
public final class AdultPreview {
    /**
     * The models are shared and reused, so every pose flag and animation amount another render
     * could leave behind is reset here; each overlay layer then copies its base part so hat,
     * jacket, sleeves and pants follow.
     */
    public static void prepare(PlayerModel<?> model) {
        model.young = false; model.riding = false; model.crouching = false;
        model.attackTime = 0; model.swimAmount = 0; model.setAllVisible(true);
        model.rightArm.zRot = 0.06F; model.leftArm.zRot = -0.06F;
        model.hat.copyFrom(model.head); model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm); model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg); model.leftPants.copyFrom(model.leftLeg);
    }

    public static void position(PoseStack pose, int centerX, int top, int height, float rotation) {
        // Maps model units to pixels so the figure fills the requested height: height 212 gives
        // scale 100.
        float scale = height / 2.12F;
        pose.translate(centerX, top + height / 2f, 150);
        // The negative z scale mirrors depth.
        pose.scale(scale, scale, -scale);
        pose.mulPose(Axis.YP.rotationDegrees(rotation));
        // Applied after the rotation, this shift of half a model unit (height/4.24 pixels) moves
        // the figure along its own vertical axis.
        pose.translate(0, -0.5, 0);
    }
}
