/*
 * Checks, with a single Host and no mods excluded, that loading the mod wires everything together.
 * In order: the mod's block is in the registry, a spawned villager gets race data and three goals
 * on joining, one tick later the client's copy of that villager carries the same race, and a key
 * press followed by a tick opens the creation screen.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;
import com.example.villagerreplacer.data.VillagerCharacterData;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void loaderJoinsRegistriesSubscribersPacketsAndClient() {
        Host host = Host.start();
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("villager_replacer", "player_dragon_ball_7")));
        Villager villager = host.villager(2, 2);
        assertTrue(VillagerCharacterData.hasRaceData(villager), "joining a level gives a race");
        assertEquals(3, villager.f_21346_.goals().size(), "combat target goals installed");
        // One tick is what lets the server send the villager to the client before its copy is
        // looked up by the same m_19879_ value.
        host.tick(1);
        Villager copy = (Villager) Minecraft.m_91087_().f_91073_.m_6815_(villager.m_19879_());
        assertTrue(VillagerCharacterData.hasRaceData(copy), "synced when the player starts tracking it");
        assertEquals(VillagerCharacterData.displayRace(villager), VillagerCharacterData.displayRace(copy));
        Minecraft.m_91087_().pressKey(74);
        // The screen is only checked after a tick, since the key press alone is not asserted to
        // open it.
        host.tick(1);
        assertInstanceOf(DragonBallCreationScreen.class, Minecraft.m_91087_().screen());
    }
}
