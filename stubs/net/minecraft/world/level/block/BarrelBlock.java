// Stand-in for Minecraft's BarrelBlock: a block with a 27-slot container.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Using it passes here; Minecraft's barrel opens its menu.
 */
public class BarrelBlock extends Block implements EntityBlock {
    public BarrelBlock(Properties properties) { super(properties); }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }
}
