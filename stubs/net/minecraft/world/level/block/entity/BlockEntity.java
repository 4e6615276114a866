// Stand-in for Minecraft's BlockEntity: position, state, level, Forge persistent data, load and the client update tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    protected Level f_58857_;
    private CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.pos = pos.m_7949_(); this.state = state; }

    public BlockPos m_58899_() { return pos; }
    public BlockState m_58900_() { return state; }
    public void m_155250_(BlockState state) { this.state = state; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public CompoundTag getPersistentData() { return persistentData; }
    /**
     * Does nothing in this stub; Minecraft's setChanged marks the chunk as needing a save and
     * updates comparators nearby.
     */
    public void m_6596_() {}

    public void m_142466_(CompoundTag tag) { persistentData = tag.m_128469_("ForgeData").m_6426_(); }

    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** What the client does with an update: Forge loads the packet's tag. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
}
