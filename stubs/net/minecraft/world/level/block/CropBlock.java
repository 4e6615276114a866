// Stand-in for Minecraft's CropBlock: ages 0..7; a ripe crop drops its produce and seeds.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    private final Item produce, seeds;
    private final BlockState[] ages = new BlockState[8];

    public CropBlock(Properties properties, Item produce, Item seeds) {
        super(properties.m_60910_());
        this.produce = produce; this.seeds = seeds;
        ages[0] = m_49966_();
        for (int i = 1; i < 8; i++) ages[i] = new BlockState(this, i);
    }

    public BlockState m_52289_(int age) { return ages[Math.max(0, Math.min(7, age))]; }
    public boolean m_52307_(BlockState state) { return state.age() >= 7; }

    /**
     * A ripe crop always gives one produce and one seed here; Minecraft's loot table can give
     * extra seeds.
     */
    @Override public List<ItemStack> drops(BlockState state) {
        return m_52307_(state) ? List.of(new ItemStack(produce), new ItemStack(seeds, 1)) : List.of(new ItemStack(seeds));
    }
}
