// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int timestamp;

    /**
     * The classes passed are ignored; in Minecraft they name attacker types the goal will not
     * retaliate against.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) { this.mob = mob; m_7021_(EnumSet.of(Flag.TARGET)); }

    @Override public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        return attacker != null && attacker.m_6084_() && mob.m_21213_() != timestamp && attacker.m_9236_() == mob.m_9236_();
    }

    @Override public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && mob.m_20280_(t) < 32 * 32;
    }

    @Override public void m_8056_() { mob.m_6710_(mob.m_21188_()); timestamp = mob.m_21213_(); }
    @Override public void m_8041_() { mob.m_6710_(null); }
}
