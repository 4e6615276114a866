/*
 * Defines a player-made variant of DragonBallBlock whose block entity carries its settings in
 * persistent data. setPlacedBy copies the ball's scale, name, number, white flag and optional
 * owner from the placed item's tag onto the block entity. use later reads these values: at a scale
 * of 11 or more, the owner (or any player if no owner is stored) toggles a leash entry that stores
 * their UUID.
 */
package com.example.villagerreplacer.block;

import com.dragonminez.common.init.block.custom.DragonBallBlock;
import com.dragonminez.common.init.block.custom.DragonBallType;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class PlayerDragonBallBlock extends DragonBallBlock {
    /**
     * Kept so that villagerReplacerBallType can return the type given to the constructor.
     */
    private final DragonBallType ballType;

    public PlayerDragonBallBlock(DragonBallType type) {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56744_).m_60955_(), type, "villager_player_custom");
        this.ballType = type;
    }

    public DragonBallType villagerReplacerBallType() { return ballType; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlayerDragonBallBlockEntity(pos, state);
    }

    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        // Positions without a block entity, and balls whose stored scale is under 11, let the
        // interaction pass on.
        if (be == null || be.getPersistentData().m_128451_("VillagerReplacerBallScale") < 11) return InteractionResult.PASS;
        // When f_46443_ is set, the method reports SUCCESS and leaves the tag alone, so the toggle
        // below happens only when it is false.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        CompoundTag tag = be.getPersistentData();
        // With no owner stored, any player may toggle the leash; otherwise only the matching UUID
        // may.
        if (tag.m_128403_("VillagerReplacerBallOwner") && !tag.m_128342_("VillagerReplacerBallOwner").equals(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("Only this Divine Ball set's creator can guide it."), true);
            return InteractionResult.CONSUME;
        }
        // Each use flips the state: a stored leash is removed, and otherwise the user's UUID is
        // stored.
        if (tag.m_128403_("VillagerReplacerDivineLeash")) {
            tag.m_128473_("VillagerReplacerDivineLeash");
            player.m_5661_(Component.m_237113_("Divine Ball placed."), true);
        } else {
            tag.m_128362_("VillagerReplacerDivineLeash", player.m_20148_());
            player.m_5661_(Component.m_237113_("Divine Ball leashed. It will follow you."), true);
        }
        // m_6596_ follows the tag edit, as it does in setPlacedBy.
        be.m_6596_();
        return InteractionResult.CONSUME;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return;
        // An item without a tag copies nothing, so the block entity keeps whatever data it already
        // had.
        if (stack.m_41782_()) {
            be.getPersistentData().m_128405_("VillagerReplacerBallScale", stack.m_41783_().m_128451_("VillagerReplacerBallScale"));
            be.getPersistentData().m_128359_("VillagerReplacerBallName", stack.m_41783_().m_128461_("VillagerReplacerBallName"));
            be.getPersistentData().m_128405_("VillagerReplacerBallNumber", stack.m_41783_().m_128451_("VillagerReplacerBallNumber"));
            be.getPersistentData().m_128379_("VillagerReplacerStableWhite", stack.m_41783_().m_128471_("VillagerReplacerStableWhite"));
            // The owner is copied only when present, so an item without one yields a ball that any
            // player can leash.
            if (stack.m_41783_().m_128403_("VillagerReplacerBallOwner"))
                be.getPersistentData().m_128362_("VillagerReplacerBallOwner", stack.m_41783_().m_128342_("VillagerReplacerBallOwner"));
            be.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }
}
