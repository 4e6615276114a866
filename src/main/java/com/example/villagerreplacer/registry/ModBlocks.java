/*
 * Registers seven blocks and seven matching block items, named player_dragon_ball_1 through
 * player_dragon_ball_7. Every block is a PlayerDragonBallBlock built with DragonBallType.NAMEK.
 * The static initializer fills both lists in star order, so index i holds the (i + 1)-star entry
 * in each list; index 2, for example, is the 3-star item. register must add both deferred
 * registers to the mod bus.
 */
package com.example.villagerreplacer.registry;

import com.dragonminez.common.init.block.custom.DragonBallType;
import com.example.villagerreplacer.block.PlayerDragonBallBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The seven player-made dragon balls (villager_replacer:player_dragon_ball_1.._7) and their items. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "villager_replacer");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "villager_replacer");
    /** Index i holds the (i + 1)-star ball. */
    public static final List<RegistryObject<Block>> PLAYER_DRAGON_BALLS = new ArrayList<>();
    /**
     * This list follows the same order as PLAYER_DRAGON_BALLS, so index i is the item for the
     * block at index i.
     */
    public static final List<RegistryObject<Item>> PLAYER_DRAGON_BALL_ITEMS = new ArrayList<>();

    static {
        // Each pass uses the same name in the block and item registries, so an item shares its id
        // with its block.
        for (int star = 1; star <= 7; star++) {
            RegistryObject<Block> block = BLOCKS.register("player_dragon_ball_" + star, () -> new PlayerDragonBallBlock(DragonBallType.NAMEK));
            PLAYER_DRAGON_BALLS.add(block);
            // The item supplier captures this pass's block entry and calls get only when the item
            // is created, which requires that block to be registered already.
            PLAYER_DRAGON_BALL_ITEMS.add(ITEMS.register("player_dragon_ball_" + star, () -> new BlockItem(block.get(), new Item.Properties())));
        }
    }

    private ModBlocks() {}

    public static void register(IEventBus modBus) {
        // Both registers must be added; ModBlockEntities also reads the block list when it builds
        // its type.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
