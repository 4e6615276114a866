// Stand-in for DragonMineZ: its blocks and their items (the seven Namek dragon balls and the three divine Raga balls).
package com.dragonminez.common.init;

import com.dragonminez.common.init.block.custom.DragonBallBlock;
import com.dragonminez.common.init.block.custom.DragonBallType;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "dragonminez");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "dragonminez");
    public static final List<RegistryObject<Block>> NAMEK_DRAGON_BALLS = new ArrayList<>();
    public static final List<RegistryObject<Block>> RAGA_BALLS = new ArrayList<>();

    static {
        for (int star = 1; star <= 7; star++) {
            String id = "dball" + star + "_namek";
            RegistryObject<Block> block = BLOCKS.register(id, () -> new DragonBallBlock(
                    BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56744_).m_60955_(), DragonBallType.NAMEK, "namek"));
            ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
            NAMEK_DRAGON_BALLS.add(block);
        }
        for (int star = 1; star <= 3; star++) {
            String id = "raga_ball_" + star;
            RegistryObject<Block> block = BLOCKS.register(id, () -> new DragonBallBlock(
                    BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56744_).m_60955_(), DragonBallType.NAMEK, "raga"));
            ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
            RAGA_BALLS.add(block);
        }
    }

    private MainBlocks() {}
}
