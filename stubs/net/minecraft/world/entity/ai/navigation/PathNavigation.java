// Stand-in for Minecraft's PathNavigation: moves the mob in a straight line toward its target, no pathfinding; a wall
// (a solid block at head height, or one too tall to step onto) stops it where it stands.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = .25;
    private final Mob mob;
    private Entity followed;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always returns true, since no path is searched; Minecraft's version returns false when no
     * path can be found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        followed = null; target = new Vec3(x, y, z); this.speed = speed; return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        followed = entity; target = entity.m_20182_(); this.speed = speed; return true;
    }

    public void m_26573_() { target = null; followed = null; }
    public boolean m_26571_() { return target == null; }
    public BlockPos m_26567_() { return target == null ? null : BlockPos.m_274446_(target); }

    public void m_7638_() {
        if (target == null) return;
        if (followed != null) {
            if (!followed.m_6084_() || followed.m_9236_() != mob.m_9236_()) { m_26573_(); return; }
            target = followed.m_20182_();
        }
        Vec3 delta = target.m_82546_(mob.m_20182_());
        double dist = delta.m_82553_(), step = BLOCKS_PER_TICK * speed;
        if (dist <= Math.max(step, followed != null ? 1.5 : .5)) {
            if (followed == null) mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            m_26573_();
            return;
        }
        Vec3 next = mob.m_20182_().m_82549_(delta.m_82490_(step / dist));
        BlockPos feet = BlockPos.m_274446_(next);
        if (mob.m_9236_().solid(feet.m_7494_()) || (mob.m_9236_().solid(feet) && mob.m_9236_().solid(feet.m_7494_().m_7494_()))) {
            mob.f_19862_ = true;
            return;
        }
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        mob.m_146922_((float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180 / Math.PI) - 90F);
    }
}
