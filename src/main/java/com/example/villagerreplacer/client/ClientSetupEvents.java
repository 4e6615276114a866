/*
 * Wires the client side in two subscribers on different buses. The outer class, on the mod bus,
 * registers the villager renderer and the key mapping during setup. The nested Keys class listens
 * to client ticks and opens the creation screen when that mapping is pressed.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the villager renderer and the key (J) that opens the dragon ball creation screen. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetupEvents {
    /**
     * The name and category strings are translation keys, not display text.
     */
    public static final KeyMapping OPEN_CREATION = new KeyMapping("key.villager_replacer.dragon_ball_creation", 74, "key.categories.villager_replacer");

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(EntityType.f_20492_, DMZVillagerRenderer::new); }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) { event.register(OPEN_CREATION); }

    /**
     * No bus is given, so this subscribes on the default Forge event bus, where client ticks are
     * posted, unlike the outer class on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
    public static final class Keys {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            // Runs only in the END phase, so once per tick. The loop keeps going while the mapping
            // reports a press, so presses queued since the last tick are all consumed, each
            // opening a new screen.
            if (event.phase == TickEvent.Phase.END) while (OPEN_CREATION.m_90859_()) Minecraft.m_91087_().m_91152_(new DragonBallCreationScreen());
        }

        private Keys() {}
    }

    private ClientSetupEvents() {}
}
