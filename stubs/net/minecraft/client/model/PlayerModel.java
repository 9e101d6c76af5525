// Stand-in for Minecraft's PlayerModel: its parts, and a draw that records the skin texture and arm model.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart(), hat = new ModelPart(), body = new ModelPart(), jacket = new ModelPart(),
            rightArm = new ModelPart(), leftArm = new ModelPart(), rightSleeve = new ModelPart(), leftSleeve = new ModelPart(),
            rightLeg = new ModelPart(), leftLeg = new ModelPart(), rightPants = new ModelPart(), leftPants = new ModelPart();
    public boolean young, riding, crouching;
    public float attackTime, swimAmount;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) { this.slim = slim; }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : new ModelPart[]{head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve, rightLeg, leftLeg, rightPants, leftPants})
            part.visible = visible;
    }

    /**
     * Records one line for the whole model; part visibility and rotations, light, overlay and
     * color are ignored, where Minecraft draws each visible part.
     */
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        buffer.drawn.add("model " + buffer.type.texture() + (slim ? " slim " : " classic ") + pose.describe());
    }
}
