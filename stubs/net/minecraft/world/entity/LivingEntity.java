// Stand-in for Minecraft's LivingEntity: only the type a player model is drawn for.
package net.minecraft.world.entity;

public class LivingEntity {}
