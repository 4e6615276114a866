// Stand-in for Minecraft's BarrelBlockEntity: 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BlockEntity implements Container {
    public static final BlockEntityType<BarrelBlockEntity> TYPE = new BlockEntityType<>();
    private final SimpleContainer items = new SimpleContainer(27);

    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public int m_6643_() { return items.m_6643_(); }
    public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }
    /**
     * No loot unpacking, stack-size clamp or change mark here, unlike Minecraft's setItem.
     */
    public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }
}
