/*
 * Adds optional Tough As Nails behaviour, touching that mod only through reflection and only while
 * it is loaded. On player ticks it pins the player's temperature to the level configured for their
 * dimension, and in any dimension whose id contains "namek" it removes the thirst effect. A
 * use-start listener stops Namekian players from drinking anything but water. Reflected methods
 * and the field are looked up once and shared in static fields by both tick paths.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.DimensionTemperatureConfig;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ToughAsNailsCompatEvents {
    /**
     * Items in this tag count as drinks even if their use animation is not DRINK.
     */
    private static final TagKey<Item> TAN_DRINKS = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("toughasnails", "drinks"));
    private static Method getTemperatureData, levelValueOf, setLevel, setTargetLevel;
    /**
     * Set before any lookup, so a failed or partial lookup is never retried and the handles that
     * failed stay null.
     */
    private static boolean reflectionAttempted;
    private static Field thirstEffectField;

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Acts only at END phase and on one in twenty counter values (0, 20, 40, …), and does
        // nothing while Tough As Nails is not loaded.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || event.player.f_19797_ % 20 != 0 || !ModList.get().isLoaded("toughasnails")) return;
        String configured = DimensionTemperatureConfig.temperature(
                event.player.m_9236_().m_46472_().m_135782_().toString());
        // A dimension with no configured entry (null) keeps whatever temperature the player had.
        if (configured != null) applyTemperature(event.player, configured);
        // The dimension id is lowercased first, so "Namek" or "NAMEK" in the id also matches.
        if (event.player.m_9236_().m_46472_().m_135782_().toString().toLowerCase(java.util.Locale.ROOT).contains("namek")) {
            clearContaminatedWaterEffect(event.player);
        }
    }

    @SubscribeEvent
    public static void itemUse(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)
                || !CreateNamekianEggPacket.isNamekian(player)) return;
        ItemStack stack = event.getItem();
        // Only drink items are checked, so eating and other uses are never blocked.
        if (stack.m_41780_() != UseAnim.DRINK && !stack.m_204117_(TAN_DRINKS)) return;
        if (isWater(stack)) return;
        event.setCanceled(true);
        player.m_5661_(Component.m_237113_("Namekians can only drink water."), true);
    }

    private static boolean isWater(ItemStack stack) {
        // For that one item, only the one potion value compared here counts as water.
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42589_))
            return PotionUtils.m_43579_(stack) == Potions.f_43599_;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        String path = id.m_135815_();
        // Other items count by registry path alone in any namespace. Example:
        // "toughasnails:purified_water" passes, and "minecraft:milk_bucket" does not.
        return path.equals("water_bottle") || path.equals("purified_water") || path.equals("clean_water");
    }

    private static void applyTemperature(net.minecraft.world.entity.player.Player player, String configured) {
        try {
            resolveReflection();
            // A null handle means the classes could not be resolved, so temperature is left alone.
            if (getTemperatureData == null) return;
            Object data = getTemperatureData.invoke(null, player);
            // The configured text is passed to valueOf as is; text that names no level throws and
            // is swallowed by the catch.
            Object level = levelValueOf.invoke(null, configured);
            // Both the target and current level are set, so the configured level replaces the
            // current value as well as the target.
            setTargetLevel.invoke(data, level);
            setLevel.invoke(data, level);
        } catch (Throwable ignored) {
            // Tough As Nails support is optional; on failure the temperature is left unchanged.
        }
    }

    private static synchronized void resolveReflection() throws Exception {
        if (reflectionAttempted) return;
        reflectionAttempted = true;
        // Any of these lookups throwing leaves the later handles null, which applyTemperature and
        // clearContaminatedWaterEffect treat as unavailable.
        Class<?> helper = Class.forName("toughasnails.api.temperature.TemperatureHelper");
        Class<?> level = Class.forName("toughasnails.api.temperature.TemperatureLevel");
        Class<?> data = Class.forName("toughasnails.api.temperature.ITemperature");
        getTemperatureData = helper.getMethod("getTemperatureData", net.minecraft.world.entity.player.Player.class);
        levelValueOf = level.getMethod("valueOf", String.class);
        setLevel = data.getMethod("setLevel", level);
        setTargetLevel = data.getMethod("setTargetLevel", level);
        try {
            Class<?> effects = Class.forName("toughasnails.api.potion.TANEffects");
            thirstEffectField = effects.getField("THIRST");
        } catch (Throwable ignored) {
            // The thirst effect is optional; temperature compatibility does not depend on it.
        }
    }

    private static void clearContaminatedWaterEffect(net.minecraft.world.entity.player.Player player) {
        try {
            resolveReflection();
            if (thirstEffectField == null) return;
            Object effect = thirstEffectField.get(null);
            // The removal happens only when the reflected THIRST value really is a MobEffect.
            if (effect instanceof MobEffect mobEffect) player.m_21195_(mobEffect);
        } catch (Throwable ignored) {
            // Optional compatibility; failures are ignored.
        }
    }

    private ToughAsNailsCompatEvents() {}
}
