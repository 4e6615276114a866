package com.example.villagerreplacer;

import com.example.villagerreplacer.data.RagaBallPackInstaller;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;
import com.example.villagerreplacer.registry.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** What Forge constructs: registers the mod's blocks, block entities and sounds, sets up its channel and installs the Raga pack. */
@Mod("villager_replacer")
public final class VillagerReplacerMod {
    /**
     * Runs once for each construction of the mod. The three register calls are given the mod event
     * bus, not the game bus. The channel is set up and the pack installed in the same pass.
     */
    public VillagerReplacerMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModSounds.register(modBus);
        NetworkHandler.register();
        RagaBallPackInstaller.ensureInstalled();
    }
}
