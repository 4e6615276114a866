// Stand-in for Minecraft's Blocks: the blocks the mod names, and the few its jobs stand on or work at.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_()) {
        @Override public boolean isAir() { return true; }
        @Override public boolean isReplaceable() { return true; }
    }, false);
    public static final Block f_49990_ = register("water", new Block(Properties.m_284310_().m_60910_()) {
        @Override public FluidState fluid() { return new FluidState(Fluid.WATER, true); }
        @Override public boolean isReplaceable() { return true; }
    }, false);
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_()), true);
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_()), true);
    /**
     * Crafting table, smoker and bell are plain blocks here, with no block entity and no menu on
     * use, unlike Minecraft's.
     */
    public static final Block f_50091_ = register("crafting_table", new Block(Properties.m_284310_()), true);
    public static final Block f_50619_ = register("smoker", new Block(Properties.m_284310_()), true);
    public static final Block f_50618_ = register("barrel", new BarrelBlock(Properties.m_284310_()), true);
    public static final Block f_50680_ = register("bell", new Block(Properties.m_284310_()), true);
    public static final Block f_50092_ = register("wheat", new CropBlock(Properties.m_284310_(), Items.f_42405_, Items.f_42404_), false);
    public static final Block f_50677_ = register("structure_block", new StructureBlock(), true);

    /**
     * Block items are registered here with the block's id; Minecraft registers them in Items.
     */
    private static Block register(String path, Block block, boolean withItem) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        ForgeRegistries.BLOCKS.register(id, block);
        if (withItem) ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
        return block;
    }

    /** Stand-in structure block: holds a StructureBlockEntity. */
    static final class StructureBlock extends Block implements EntityBlock {
        StructureBlock() { super(Properties.m_284310_()); }

        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new StructureBlockEntity(pos, state); }
    }

    private Blocks() {}
}
