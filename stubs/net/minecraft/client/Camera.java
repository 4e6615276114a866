// Stand-in for Minecraft's Camera: sits at the eyes of the entity it follows, looking where it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity;

    public void follow(Entity entity) { this.entity = entity; }

    public Vec3 m_90583_() { return entity == null ? Vec3.f_82478_ : new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); }

    /** Turned by the entity's yaw about Y, then by its pitch about X. */
    public Quaternionf rotation() {
        if (entity == null) return new Quaternionf();
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-entity.m_146908_()), (float) Math.toRadians(entity.m_146909_()), 0F);
    }
}
