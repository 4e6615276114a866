// Stand-in for DragonMineZ: the great ape fist, launched as soon as it is set up.
package com.dragonminez.common.init.entities.ki;

import com.dragonminez.common.init.MainEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class OzaruFistEntity extends AbstractKiEntity {
    public OzaruFistEntity(Level level, LivingEntity owner) { super(MainEntities.OZARU_FIST.get(), level, owner); }

    public void setupOzaruFist(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed, 2F, 0F);
        fireHability(0);
    }
}
