// Stand-in for Minecraft's PoseStack: keeps translation, scale and turn so what is drawn is recorded where and how it lands.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] pose = {0, 0, 1, 1, 0};
    public void pushPose() { stack.push(pose.clone()); }
    public void popPose() { pose = stack.pop(); }
    public void translate(double x, double y, double z) { pose[0] += x * pose[2]; pose[1] += y * pose[3]; }
    public void scale(float x, float y, float z) { pose[2] *= x; pose[3] *= y; }
    public void mulPose(Quaternionf rotation) { pose[4] += Math.toDegrees(rotation.getEulerAnglesYXZ(new Vector3f()).y); }
    public int x(double x) { return (int) Math.round(pose[0] + x * pose[2]); }
    public int y(double y) { return (int) Math.round(pose[1] + y * pose[3]); }
    /** Turn about the vertical axis in whole degrees, 0 to 359, and size in pixels a unit. */
    public String describe() { return "facing " + Math.floorMod(Math.round(pose[4]), 360) + " size " + Math.round(pose[2]); }
}
