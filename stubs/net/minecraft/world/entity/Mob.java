// Stand-in for Minecraft's Mob: goals, target, straight-line navigation, look control and sensing.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private boolean aggressive;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void m_21561_(boolean b) { aggressive = b; }
    public boolean m_5912_() { return aggressive; }

    /**
     * Returns the data unchanged; Minecraft's version also sets spawn-time state such as
     * left-handedness and a follow-range modifier.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) { return data; }

    @Override protected void m_8107_() {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.m_7638_();
        lookControl.m_8128_();
    }

    /** Stand-in for what finalizeSpawn carries between spawns. */
    public interface SpawnGroupData {}
}
