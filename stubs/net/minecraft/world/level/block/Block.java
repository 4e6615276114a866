// Stand-in for Minecraft's Block: default state, item, name, drops, and the use/placed hooks the host calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        defaultState = new BlockState(this, 0);
    }

    public BlockState m_49966_() { return defaultState; }
    public boolean isAir() { return false; }
    public boolean isSolid() { return !properties.noCollission; }
    public boolean isReplaceable() { return false; }
    public FluidState fluid() { return FluidState.EMPTY; }

    public Item m_5456_() {
        // Finds the item sharing the block's id, so the wheat crop gives the wheat item; Minecraft
        // maps each block to its block item, giving wheat seeds.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? Items.f_41852_ : item;
    }

    public Component m_49954_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return new ItemStack(m_5456_()).m_41619_() ? Component.m_237113_(id == null ? "Block" : id.m_135815_()) : new ItemStack(m_5456_()).m_41786_();
    }

    /** What breaking it with drops gives: its item. */
    public List<ItemStack> drops(BlockState state) {
        // Only its own item, with no loot table or tool checks.
        return m_5456_() == Items.f_41852_ ? List.of() : List.of(new ItemStack(m_5456_()));
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}


    @Override public String toString() { return String.valueOf(ForgeRegistries.BLOCKS.getKey(this)); }
}
