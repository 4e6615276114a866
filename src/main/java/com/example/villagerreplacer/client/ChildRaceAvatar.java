package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;

import net.minecraft.world.entity.npc.Villager;

/**
 * Stands in for a player in the DMZ body renderer: it exposes the villager being drawn and its
 * DMZ character, read once per frame when the villager is set.
 */
public final class ChildRaceAvatar {
    private Villager villager;
    private Character character;

    /**
     * The character is read only here. Call this again for each frame, or changes to the
     * villager's character are not seen.
     */
    public void setCurrentEntity(Villager villager) {
        this.villager = villager;
        this.character = villager == null ? null : VillagerCharacterData.get(villager);
    }

    public Villager getVillager() { return villager; }

    /**
     * With no villager this reads "human", while getCharacter returns null.
     */
    public String getRace() { return villager == null ? "human" : VillagerCharacterData.displayRace(villager); }

    public Character getCharacter() { return character; }
}
