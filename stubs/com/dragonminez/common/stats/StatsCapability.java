// Stand-in for DragonMineZ: the capability that gives every player one StatsData.
package com.dragonminez.common.stats;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public final class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>(e -> e instanceof Player ? new StatsData() : null);

    private StatsCapability() {}
}
