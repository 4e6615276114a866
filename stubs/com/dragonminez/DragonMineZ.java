// Stand-in for DragonMineZ: the mod class; puts its blocks, items, block entities and entities on the registries and its models in GeckoLib's cache.
package com.dragonminez;

import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.MainBlocks;
import com.dragonminez.common.init.MainEntities;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

@Mod("dragonminez")
public final class DragonMineZ {
    public DragonMineZ() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MainBlocks.BLOCKS.register(bus);
        MainBlocks.ITEMS.register(bus);
        MainBlockEntities.BLOCK_ENTITIES.register(bus);
        MainEntities.ENTITY_TYPES.register(bus);
        bakeModels();
    }

    /** Its GeckoLib geometry: the race parts over a 32-pixel body, and a dragon ball centred on the block. */
    private static void bakeModels() {
        GeoBone head = new GeoBone(new GeoBone(new GeoBone(new GeoBone(null, "root"), "waist"), "body"), "head");
        cube(new GeoBone(head, "antennae"), -2, 32, -1, 4, 4, 2);
        cube(new GeoBone(head, "horns"), -5, 30, -1, 10, 3, 2);
        cube(new GeoBone(head, "halo"), -4, 35, -4, 8, 1, 8);
        cube(new GeoBone(head.getParent(), "tailenrolled"), -4, 11, 2, 8, 2, 3);
        // The geometry goes straight into GeckoLib's cache here, whereas GeckoLib itself bakes it
        // from the geo.json resources on reload.
        GeckoLibCache.getBakedModels().put(new ResourceLocation("dragonminez", "geo/entity/raceparts.geo.json"), new BakedGeoModel(List.of(head.getParent().getParent().getParent())));
        GeoBone ball = cube(new GeoBone(null, "ball"), -2, 0, -2, 4, 4, 4);
        GeckoLibCache.getBakedModels().put(new ResourceLocation("dragonminez", "geo/block/dragonball.geo.json"), new BakedGeoModel(List.of(ball)));
    }

    private static GeoBone cube(GeoBone bone, float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        bone.getCubes().add(new GeoCube(x, y, z, sizeX, sizeY, sizeZ));
        return bone;
    }
}
