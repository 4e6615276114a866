// Stand-in for DragonMineZ: its block entity types.
package com.dragonminez.common.init;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "dragonminez");
    public static final RegistryObject<BlockEntityType<DragonBallBlockEntity>> DRAGON_BALL_BLOCK_ENTITY = BLOCK_ENTITIES.register("dragon_ball_block_entity",
            () -> BlockEntityType.Builder.m_155273_(DragonBallBlockEntity::new, java.util.stream.Stream.concat(MainBlocks.NAMEK_DRAGON_BALLS.stream(), MainBlocks.RAGA_BALLS.stream()).map(b -> b.get()).toArray(Block[]::new)).m_58966_(null));

    private MainBlockEntities() {}
}
