// Stand-in for Blaze3D's PoseStack: a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(new Pose(new Matrix4f())); }

    /**
     * Only the pose matrix is copied; in Minecraft each Pose also carries a normal matrix that
     * scale and rotation update.
     */
    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(stack.getLast().pose))); }

    public void m_85849_() {
        // Popping the last pose throws here, unlike Minecraft, which removes it with no check.
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped more than pushed");
        stack.removeLast();
    }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    public void m_85841_(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }
    public void m_252781_(Quaternionf rotation) { stack.getLast().pose.rotate(rotation); }
    public Pose m_85850_() { return stack.getLast(); }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f m_252922_() { return pose; }
    }
}
