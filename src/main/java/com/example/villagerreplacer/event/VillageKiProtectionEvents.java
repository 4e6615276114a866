/*
 * Tags ki projectiles fired by villagers inside a village, and cancels any attack whose direct
 * source carries that tag unless the target is a monster. markIfVillageProtected has to be called
 * when the projectile is made. The Forge subscriber then checks the tag on every living attack.
 */
package com.example.villagerreplacer.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Inside their village, villagers use ki only on monsters, and their ki cannot hurt anyone else. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageKiProtectionEvents {
    private static final String PROTECTED = "dmz_village_protected_ki";

    private VillageKiProtectionEvents() {}

    public static boolean isInsideHomeVillage(Villager villager) {
        return villager.m_9236_() instanceof ServerLevel level && level.m_8802_(villager.m_20183_());
    }

    public static boolean isAllowedVillageKiTarget(LivingEntity target) {
        return target instanceof Monster;
    }

    public static void markIfVillageProtected(Villager villager, Entity kiProjectile) {
        // The tag is set once, at firing: a projectile that later leaves the village keeps it, and
        // one fired from outside never gets it.
        if (kiProjectile != null && isInsideHomeVillage(villager)) kiProjectile.getPersistentData().m_128379_(PROTECTED, true);
    }

    @SubscribeEvent
    public static void shieldVillage(LivingAttackEvent event) {
        Entity direct = event.getSource().m_7640_();
        // Only the direct source entity is checked, and a null direct source lets the attack
        // through.
        if (direct != null && direct.getPersistentData().m_128471_(PROTECTED) && !isAllowedVillageKiTarget(event.getEntity())) event.setCanceled(true);
    }
}
