// Stand-in for Minecraft's ModelPart: one posable part of a model.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float zRot;
    public boolean visible = true;
    public void copyFrom(ModelPart other) { zRot = other.zRot; }
}
