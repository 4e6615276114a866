/*
 * Gives Namekian mobs a rare chance to drop a tagged potion stack, and applies its effect to a
 * player who drinks it. When an entity dies on the server, isNamekian checks the villager race,
 * the entity type id or persistent race strings. A 1-in-DROP_CHANCE roll then adds the stack from
 * createBottle to the drops, and award rewards a player killer. The boolean BLOOD_ITEM tag written
 * in createBottle is the only item property drink checks, so any stack carrying it counts as the
 * blood.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCharacterData;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class NamekianBloodEvents {
    private static final String BLOOD_ITEM = "VillagerReplacerNamekianBloodBottle";
    /**
     * The random roll is drawn below this bound and the drop happens only on 0, so the chance is 1
     * in 5000.
     */
    private static final int DROP_CHANCE = 5000;

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Returns on the client, for non-Namekian entities, and on every roll from 1 to 4999. The
        // roll comes after the other checks, so it is drawn only for Namekians.
        if (dead.m_9236_().f_46443_ || !isNamekian(dead) || dead.m_217043_().m_188503_(DROP_CHANCE) != 0) return;
        ItemStack blood = createBottle();
        event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), blood));
        // Only a server player behind the damage source gets the advancement. Deaths from mobs or
        // the environment still drop the bottle but award nothing.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) award(killer);
    }

    public static ItemStack createBottle() {
        ItemStack blood = new ItemStack(Items.f_42589_);
        PotionUtils.m_43549_(blood, Potions.f_43593_);
        blood.m_41714_(Component.m_237113_("Bottle of Namekian Blood"));
        // drink() looks for this flag; the name and potion alone don't mark the item.
        blood.m_41784_().m_128379_(BLOOD_ITEM, true);
        return blood;
    }

    @SubscribeEvent
    public static void drink(LivingEntityUseItemEvent.Finish event) {
        // Reading the flag from a stack that lacks it gives false, so ordinary potions return here
        // untouched.
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getItem().m_41784_().m_128471_(BLOOD_ITEM)) return;
        player.getPersistentData().m_128379_("GrantedNamekianBlood", true);
        // The race is recorded at drinking time, so a later race change doesn't alter the stored
        // base race.
        player.getPersistentData().m_128359_("GrantedNamekianBloodBaseRace", VillagerCharacterData.playerRace(player));
        award(player);
        player.m_5661_(Component.m_237113_("Namekian blood now runs through you. You may create stable Dragon Balls, and your offspring will inherit 50% Namekian and 50% of your " + VillagerCharacterData.playerRace(player).replace('_', ' ') + " race."), false);
    }

    private static void award(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "unmerciful"));
        // When the advancement isn't loaded the lookup gives null and nothing is awarded.
        if (advancement != null) player.m_8960_().m_135988_(advancement, "obtained_namekian_blood");
    }

    /**
     * Runs from most to least specific: villager race data, then the entity type id, then three
     * race keys in persistent data. A missing key reads as an empty string, which never contains
     * "namek".
     */
    private static boolean isNamekian(LivingEntity entity) {
        if (entity instanceof Villager villager && VillagerCharacterData.normalizeRace(VillagerCharacterData.get(villager).getRaceName()).contains("namek")) return true;
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (type != null && (type.m_135815_().contains("namek") || type.toString().contains("namekian"))) return true;
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128461_("dmz_race").toLowerCase().contains("namek") || tag.m_128461_("Race").toLowerCase().contains("namek") || tag.m_128461_("race").toLowerCase().contains("namek");
    }

    private NamekianBloodEvents() {}
}
