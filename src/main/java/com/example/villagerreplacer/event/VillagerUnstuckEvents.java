package com.example.villagerreplacer.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerUnstuckEvents {
    private VillagerUnstuckEvents() {}

    /**
     * A villager standing on a carpet under a solid block two above the carpet: the carpet lifts
     * it 1/16 so it no longer fits the two-block gap and cannot walk out.
     */
    public static boolean isLowCarpetTrap(Villager villager) {
        Level level = villager.m_9236_();
        BlockPos feet = villager.m_20183_();
        // Two blocks above the feet block.
        BlockPos ceiling = feet.m_7494_().m_7494_();
        return isCarpet(level.m_8055_(feet)) && level.m_8055_(ceiling).m_60804_(level, ceiling);
    }

    private static boolean isCarpet(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // Any block whose registry path ends in "carpet" counts, whatever its namespace.
        return id != null && id.m_135815_().endsWith("carpet");
    }
}
