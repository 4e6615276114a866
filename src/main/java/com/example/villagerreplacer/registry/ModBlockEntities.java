/*
 * Registers a single block entity type, villager_replacer:player_dragon_ball, that is valid on
 * every block in ModBlocks.PLAYER_DRAGON_BALLS. register must receive the mod event bus, or the
 * deferred entry is never created.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.block.PlayerDragonBallBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "villager_replacer");
    /** One type shared by all seven player dragon ball blocks. */
    public static final RegistryObject<BlockEntityType<PlayerDragonBallBlockEntity>> PLAYER_DRAGON_BALL = BLOCK_ENTITIES.register("player_dragon_ball",
            () -> BlockEntityType.Builder.m_155273_(PlayerDragonBallBlockEntity::new,
                    ModBlocks.PLAYER_DRAGON_BALLS.stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    private ModBlockEntities() {}

    public static void register(IEventBus modBus) { BLOCK_ENTITIES.register(modBus); }
}
