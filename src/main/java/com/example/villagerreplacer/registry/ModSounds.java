/*
 * Registers two sound events under the villager_replacer namespace. Each one uses the same path
 * for its registry name and for its sound id.
 */
package com.example.villagerreplacer.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "villager_replacer");
    /**
     * These fields must stay below SOUNDS, because static fields initialise in order and sound()
     * calls SOUNDS.register.
     */
    public static final RegistryObject<SoundEvent> NOT_READY_ROAR = sound("not_ready_roar");
    public static final RegistryObject<SoundEvent> RAGA_CELESTIAL_CHIME = sound("raga_celestial_chime");

    private ModSounds() {}

    public static void register(IEventBus modBus) { SOUNDS.register(modBus); }

    /**
     * The name is used twice: "not_ready_roar" becomes both the registry entry and the sound id
     * villager_replacer:not_ready_roar.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("villager_replacer", name)));
    }
}
