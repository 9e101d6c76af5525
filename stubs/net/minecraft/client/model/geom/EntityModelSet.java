// Stand-in for Minecraft's EntityModelSet: bakes a model layer into its root part.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
}
