// Stand-in for DragonMineZ: a ki attack. It charges at its owner, then flies along the owner's look and
// hurts the first living thing it meets (an area attack hurts everything within its radius at once).
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractKiEntity extends Entity {
    private static final int FLIGHT_TICKS = 60;
    private LivingEntity owner;
    private float damage, speed = 1F, size = .5F, radius;
    private int fireAt = -1;
    private boolean launched;

    protected AbstractKiEntity(EntityType<?> type, Level level) { super(type, level); m_20242_(true); }

    protected AbstractKiEntity(EntityType<?> type, Level level, LivingEntity owner) { this(type, level); this.owner = owner; follow(); }

    /** Colours only tint the drawing, which this stand-in leaves out. */
    protected void setup(LivingEntity owner, float damage, float speed, float size, float radius) {
        this.owner = owner; this.damage = damage; this.speed = speed; this.size = size; this.radius = radius;
        follow();
    }

    /** Launches after chargeTicks ticks, joining the owner's level if it is not there yet. */
    public void fireHability(int chargeTicks) {
        fireAt = f_19797_ + Math.max(0, chargeTicks);
        Level level = m_9236_();
        if (level != null && level.m_6815_(m_19879_()) != this) level.m_7967_(this);
    }

    private void follow() {
        if (owner == null) return;
        Vec3 look = owner.m_20154_();
        m_7678_(owner.m_20185_() + look.f_82479_, owner.m_20188_() - .2 + look.f_82480_, owner.m_20189_() + look.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    @Override public void m_8119_() {
        f_19797_++;
        Level level = m_9236_();
        if (level == null || level.f_46443_) return;
        if (owner == null || !owner.m_6084_() || (fireAt >= 0 && f_19797_ > fireAt + FLIGHT_TICKS)) { m_146870_(); return; }
        if (fireAt < 0 || f_19797_ < fireAt) { follow(); return; }
        if (radius > 0) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(radius), e -> e != owner && e.m_6084_())) hit(e);
            m_146870_();
            return;
        }
        if (!launched) { launched = true; m_20256_(owner.m_20154_().m_82490_(speed)); }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(size), e -> e != owner && e.m_6084_())) {
            hit(e);
            m_146870_();
            return;
        }
    }

    private void hit(LivingEntity target) { target.m_6469_(m_9236_().m_269111_().m_269104_(this, owner), damage); }
}
