// Stand-in for DragonMineZ: a dragon ball block of one set, with a DragonBallBlockEntity. Subclasses override the
// plain-named hooks; the host's (SRG-named) ones lead to them.
package com.dragonminez.common.init.block.custom;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class DragonBallBlock extends Block implements EntityBlock {
    public DragonBallBlock(Properties properties, DragonBallType type, String ballSet) { super(properties); }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DragonBallBlockEntity(pos, state); }
    public RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return newBlockEntity(pos, state); }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return use(state, level, pos, player, hand, hit); }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { setPlacedBy(level, pos, state, placer, stack); }
}
