// Stand-in for Minecraft's BlockState: a block with an age (crops) and its fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) { this.block = block; this.age = age; }

    public Block m_60734_() { return block; }
    public int age() { return age; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_60795_() { return block.isAir(); }
    public FluidState m_60819_() { return block.fluid(); }
    public boolean m_247087_() { return m_60795_() || !block.fluid().m_76178_() || block.isReplaceable(); }
    /**
     * Ignores level, position and face and gives the block's solid flag, while vanilla checks the
     * block's shape on that face.
     */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) { return block.isSolid(); }
    public boolean m_60804_(Level level, BlockPos pos) { return block.isSolid(); }
    @Override public String toString() { return "Block{" + block + "}" + (age > 0 ? "[age=" + age + "]" : ""); }
}
