// Stand-in for DragonMineZ: a ki explosion around its owner.
package com.dragonminez.common.init.entities.ki;

import com.dragonminez.common.init.MainEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiExplosionEntity extends AbstractKiEntity {
    public KiExplosionEntity(Level level, LivingEntity owner) { super(MainEntities.KI_EXPLOSION.get(), level, owner); }

    public void setupExplosionPlayer(LivingEntity owner, float damage, float radius, int core, int outer, int third) {
        setup(owner, damage, 0F, radius, radius);
    }
}
