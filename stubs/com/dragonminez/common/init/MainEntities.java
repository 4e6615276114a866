// Stand-in for DragonMineZ: its entity types (wish dragons and ki attacks).
package com.dragonminez.common.init;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiExplosionEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.init.entities.ki.OzaruFistEntity;
import com.dragonminez.common.init.entities.ki.SPDragonFistEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dragonminez");
    public static final RegistryObject<EntityType<DragonWishEntity>> SHENRON = ENTITY_TYPES.register("shenron", () -> new EntityType<>(DragonWishEntity::new, 3F, 12F, 500F));
    public static final RegistryObject<EntityType<DragonWishEntity>> PORUNGA = ENTITY_TYPES.register("porunga", () -> new EntityType<>(DragonWishEntity::new, 4F, 14F, 500F));
    public static final RegistryObject<EntityType<KiBlastEntity>> KI_BLAST = ENTITY_TYPES.register("ki_blast", () -> new EntityType<>(KiBlastEntity::new, .5F, .5F, 0F));
    public static final RegistryObject<EntityType<KiWaveEntity>> KI_WAVE = ENTITY_TYPES.register("ki_wave", () -> new EntityType<>((t, l) -> new KiWaveEntity(l, null), .5F, .5F, 0F));
    public static final RegistryObject<EntityType<KiLaserEntity>> KI_LASER = ENTITY_TYPES.register("ki_laser", () -> new EntityType<>((t, l) -> new KiLaserEntity(l, null), .25F, .25F, 0F));
    public static final RegistryObject<EntityType<KiExplosionEntity>> KI_EXPLOSION = ENTITY_TYPES.register("ki_explosion", () -> new EntityType<>((t, l) -> new KiExplosionEntity(l, null), 1F, 1F, 0F));
    public static final RegistryObject<EntityType<SPDragonFistEntity>> SP_DRAGON_FIST = ENTITY_TYPES.register("sp_dragon_fist", () -> new EntityType<>((t, l) -> new SPDragonFistEntity(l, null), 1F, 1F, 0F));
    public static final RegistryObject<EntityType<OzaruFistEntity>> OZARU_FIST = ENTITY_TYPES.register("ozaru_fist", () -> new EntityType<>((t, l) -> new OzaruFistEntity(l, null), 1.5F, 1.5F, 0F));

    private MainEntities() {}
}
