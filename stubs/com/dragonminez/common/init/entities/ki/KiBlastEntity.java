// Stand-in for DragonMineZ: a ki ball, small blast or the big spirit bomb.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiBlastEntity extends AbstractKiEntity {
    public KiBlastEntity(EntityType<? extends KiBlastEntity> type, Level level) { super(type, level); }

    public void setupKiBlastPlayer(LivingEntity owner, float damage, float speed, int core, int outer, int third, float size) {
        setup(owner, damage, speed, size, 0F);
    }

    public void setupKiGenkiPlayer(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed, 3F, 0F);
    }
}
