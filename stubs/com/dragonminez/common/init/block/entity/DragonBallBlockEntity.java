// Stand-in for DragonMineZ: the block entity of a dragon ball.
package com.dragonminez.common.init.block.entity;

import com.dragonminez.common.init.MainBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DragonBallBlockEntity extends BlockEntity {
    public DragonBallBlockEntity(BlockPos pos, BlockState state) { super(MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get(), pos, state); }

    public BlockPos getBlockPos() { return m_58899_(); }
    public void setLevel(Level level) { m_142339_(level); }
}
