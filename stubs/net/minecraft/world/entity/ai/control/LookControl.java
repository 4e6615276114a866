// Stand-in for Minecraft's LookControl: turns the mob's head and body toward the point at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private boolean hasWanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; hasWanted = true; }
    /**
     * Both turn limits are ignored: the next tick snaps the head straight to the point, unlike
     * Minecraft's gradual turn.
     */
    public void m_24960_(Entity e, float yMax, float xMax) { m_24946_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }

    public void m_8128_() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90F;
        mob.f_20885_ = yaw;
        mob.m_146926_((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI));
    }
}
