// Stand-in for DragonMineZ: a ki wave (kamehameha and the like).
package com.dragonminez.common.init.entities.ki;

import com.dragonminez.common.init.MainEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiWaveEntity extends AbstractKiEntity {
    public KiWaveEntity(Level level, LivingEntity owner) { super(MainEntities.KI_WAVE.get(), level, owner); }

    public void setupKiWavePlayer(LivingEntity owner, float damage, float speed, int core, int outer, float size) {
        setup(owner, damage, speed, size, 0F);
    }

    public void setupKiHamePlayer(LivingEntity owner, float damage, float speed, float size) {
        setup(owner, damage, speed, size, 0F);
    }
}
