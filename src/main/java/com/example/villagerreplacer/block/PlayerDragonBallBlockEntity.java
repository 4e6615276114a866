package com.example.villagerreplacer.block;

import com.example.villagerreplacer.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a player ball's scale, name, number and owner in its persistent data. The update tag
 * carries that data as "ForgeData", which the client's load reads back on a flag-3 block update.
 */
public final class PlayerDragonBallBlockEntity extends BlockEntity {
    public PlayerDragonBallBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLAYER_DRAGON_BALL.get(), pos, state);
    }

    /**
     * Only the persistent data goes into the update tag. Anything else this entity holds never
     * reaches the client this way.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("ForgeData", getPersistentData().m_6426_());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity itself, so it carries what the update tag method
        // returns.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
