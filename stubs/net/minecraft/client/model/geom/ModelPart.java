// Stand-in for Minecraft's ModelPart: one posable part of a model.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float xRot, yRot, zRot;
    public boolean visible = true;
    public void copyFrom(ModelPart other) { xRot = other.xRot; yRot = other.yRot; zRot = other.zRot; }
}
