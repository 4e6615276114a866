/*
 * Runs a per-tick needs routine for a villager and keeps all of its state in the villager's
 * persistent data tag, so the state carries over between calls. tick first advances a timed eating
 * action through tickEating. tickEating may start a consumption, saving the slot, the end time and
 * the prior main-hand item, or end one through finishEating, which restores those values and
 * clears the keys. tick then writes summary values under dmz_ai_ keys: food stock, danger, health
 * percentage, sleep, safety and food need. Namekian villagers, detected by their race text, may
 * consume only water items.
 */
package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerNeedsAI {
    /**
     * These keys are shared by tickEating and finishEating, and the presence of EATING_UNTIL alone
     * marks an eating action as in progress.
     */
    private static final String EATING_SLOT = "dmz_eating_slot";
    private static final String EATING_UNTIL = "dmz_eating_until";
    private static final String PREVIOUS_HAND = "dmz_eating_previous_hand";

    private VillagerNeedsAI() {}

    public static void tick(ServerLevel level, Villager v) {
        CompoundTag tag = v.getPersistentData();
        tickEating(level, v);

        // Summarise the villager's current needs into persistent data tags.
        int food = 0;
        // Only stacks that isFood accepts are counted, so drink items without food properties add
        // nothing, and a Namekian holding only water reports a stock of zero.
        for (int i = 0; i < v.m_35311_().m_6643_(); i++) {
            ItemStack s = v.m_35311_().m_8020_(i);
            if (isFood(s)) {
                food += s.m_41613_();
            }
        }
        tag.m_128405_("dmz_ai_food_stock", food);
        boolean danger = v.m_5448_() != null && v.m_5448_().m_6084_();
        tag.m_128379_("dmz_ai_in_danger", danger);
        // Dividing by at least 1 avoids a division by zero; for example, 15 of 20 gives 75.
        tag.m_128405_("dmz_ai_health_pct", Math.round((v.m_21223_() / Math.max(1.0F, v.m_21233_())) * 100.0F));
        long day = level.m_46468_() % 24000L;
        // Night is the window from 12500 to 23500 of the value modulo 24000: 13000 is night, while
        // 24000 wraps to 0 and is not.
        boolean night = day >= 12500L && day <= 23500L;
        tag.m_128379_("dmz_ai_should_sleep", night && !danger);
        tag.m_128405_("dmz_ai_need_sleep", night ? 80 : 0);
        tag.m_128405_("dmz_ai_need_safety", danger ? 100 : 0);
        // A stock of 0 gives 100; otherwise the need is 20 minus the stock, floored at 0, so 5
        // items give 15 and 25 items give 0.
        tag.m_128405_("dmz_ai_need_food", food == 0 ? 100 : Math.max(0, 20 - food));
    }

    private static boolean isFood(ItemStack s) {
        return !s.m_41619_() && s.getFoodProperties(null) != null;
    }

    private static boolean canConsume(Villager villager, ItemStack stack) {
        if (isNamekian(villager)) {
            return isWater(stack);
        }
        return isFood(stack) || (!stack.m_41619_() && stack.m_41780_() == UseAnim.DRINK);
    }

    private static boolean isNamekian(Villager villager) {
        return VillagerCharacterData.displayRace(villager).toLowerCase(Locale.ROOT).contains("namek");
    }

    private static boolean isWater(ItemStack stack) {
        if (stack.m_150930_(Items.f_42589_)) {
            return PotionUtils.m_43579_(stack) == Potions.f_43599_;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }
        String path = id.m_135815_();
        return path.equals("water_bottle") || path.equals("clean_water") || path.equals("purified_water");
    }

    private static void tickEating(ServerLevel level, Villager v) {
        CompoundTag tag = v.getPersistentData();
        long now = level.m_46467_();
        if (tag.m_128441_(EATING_UNTIL)) {
            // A non-null m_5448_ cuts the action short, and finishEating then consumes nothing
            // because it checks m_5448_ again.
            if (v.m_5448_() != null || now >= tag.m_128454_(EATING_UNTIL)) {
                finishEating(level, v);
            }
            return;
        }
        if (v.m_5803_() || v.m_5448_() != null || v.m_6117_()) {
            return;
        }
        // Health below 90% of m_21233_ (under 18 of 20, for example) counts as hungry; otherwise a
        // random draw bounded by 240 can still start a snack.
        boolean hungry = v.m_21223_() < v.m_21233_() * 0.9F || v.m_217043_().m_188503_(240) == 0;
        if (!hungry) {
            return;
        }
        // Only the first slot that canConsume accepts is used.
        for (int i = 0; i < v.m_35311_().m_6643_(); i++) {
            ItemStack food = v.m_35311_().m_8020_(i);
            if (!canConsume(v, food)) {
                continue;
            }
            tag.m_128405_(EATING_SLOT, i);
            // The end time is at least 20 past now: an item reporting 32 ends at now+32, and one
            // reporting 0 ends at now+20.
            tag.m_128356_(EATING_UNTIL, now + Math.max(20, food.m_41779_()));
            tag.m_128365_(PREVIOUS_HAND, v.m_21205_().m_41739_(new CompoundTag()));
            // Only a one-item copy is held in the hand; the slot stack itself shrinks later, in
            // finishEating.
            v.m_8061_(EquipmentSlot.MAINHAND, food.m_255036_(1));
            v.m_6672_(InteractionHand.MAIN_HAND);
            boolean drinking = food.m_41780_() == UseAnim.DRINK || isWater(food);
            tag.m_128379_("dmz_consuming_drink", drinking);
            tag.m_128359_("dmz_current_task", (drinking ? "Drinking " : "Eating ") + food.m_41786_().getString());
            v.m_21573_().m_26573_();
            return;
        }
    }

    private static void finishEating(ServerLevel level, Villager v) {
        CompoundTag tag = v.getPersistentData();
        int slot = tag.m_128451_(EATING_SLOT);
        // The slot is bounds-checked, and canConsume is checked again, because the container may
        // have changed since the action began.
        ItemStack inventoryFood = slot >= 0 && slot < v.m_35311_().m_6643_() ? v.m_35311_().m_8020_(slot) : ItemStack.f_41583_;
        if (canConsume(v, inventoryFood) && v.m_5448_() == null) {
            ItemStack serving = inventoryFood.m_255036_(1);
            FoodProperties food = serving.getFoodProperties(v);
            // The held copy's own use usually completes first and has applied the item's effects;
            // only a use still running is finished here, so they apply once.
            if (v.m_6117_()) serving.m_41671_(level, v);
            inventoryFood.m_41774_(1);
            if (food != null) {
                // Heals half of m_38744_, with a minimum of 1: a value of 6 heals 3, and a value
                // of 1 heals 1.
                v.m_5634_(Math.max(1.0F, food.m_38744_() * 0.5F));
            }
        }
        v.m_5810_();
        v.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(tag.m_128469_(PREVIOUS_HAND)));
        tag.m_128473_(EATING_SLOT);
        tag.m_128473_(EATING_UNTIL);
        tag.m_128473_(PREVIOUS_HAND);
        tag.m_128473_("dmz_consuming_drink");
        // Only an eating or drinking label is reset, so a task set elsewhere in the meantime is
        // kept.
        if (tag.m_128461_("dmz_current_task").startsWith("Eating ") || tag.m_128461_("dmz_current_task").startsWith("Drinking ")) {
            tag.m_128359_("dmz_current_task", "Idle");
        }
    }
}
