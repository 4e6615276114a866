// Stand-in for DragonMineZ: a thin, fast ki laser.
package com.dragonminez.common.init.entities.ki;

import com.dragonminez.common.init.MainEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiLaserEntity extends AbstractKiEntity {
    public KiLaserEntity(Level level, LivingEntity owner) { super(MainEntities.KI_LASER.get(), level, owner); }

    public void setupKiLaserPlayer(LivingEntity owner, float damage, float speed, int core, int outer, int third) {
        setup(owner, damage, speed, .25F, 0F);
    }

    public void setupKiMakkankosanpoPlayer(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed, .25F, 0F);
    }

    public void setupKiDodonpaPlayer(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed, .25F, 0F);
    }
}
