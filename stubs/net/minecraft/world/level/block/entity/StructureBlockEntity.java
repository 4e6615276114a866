// Stand-in for Minecraft's StructureBlockEntity: keeps the structure name a template gives it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StructureBlockEntity extends BlockEntity {
    public static final BlockEntityType<StructureBlockEntity> TYPE = new BlockEntityType<>();
    private String name;

    public StructureBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public String m_59895_() { return name; }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Falls back to the metadata tag and leaves null when neither tag exists, while vanilla
        // reads only name for this.
        name = tag.m_128441_("name") ? tag.m_128461_("name") : tag.m_128441_("metadata") ? tag.m_128461_("metadata") : null;
    }
}
