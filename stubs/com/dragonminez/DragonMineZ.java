// Stand-in for DragonMineZ: the mod class; puts its blocks, items, block entities and entities on the registries.
package com.dragonminez;

import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.MainBlocks;
import com.dragonminez.common.init.MainEntities;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("dragonminez")
public final class DragonMineZ {
    public DragonMineZ() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MainBlocks.BLOCKS.register(bus);
        MainBlocks.ITEMS.register(bus);
        MainBlockEntities.BLOCK_ENTITIES.register(bus);
        MainEntities.ENTITY_TYPES.register(bus);
    }
}
