// Stand-in for DragonMineZ: the dragon fist, launched as soon as it is set up.
package com.dragonminez.common.init.entities.ki;

import com.dragonminez.common.init.MainEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SPDragonFistEntity extends AbstractKiEntity {
    public SPDragonFistEntity(Level level, LivingEntity owner) { super(MainEntities.SP_DRAGON_FIST.get(), level, owner); }

    public void setupDragonFist(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed, 1.5F, 0F);
        fireHability(0);
    }
}
