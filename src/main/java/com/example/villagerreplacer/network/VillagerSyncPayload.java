package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** The part of a villager's persistent data that the client draws from (DMZ character, race, form). */
public record VillagerSyncPayload(CompoundTag data) {
    /** What VillagerCharacterData.get and displayRace read. */
    private static final String[] KEYS = {VillagerCharacterData.KEY, VillagerCharacterData.RACE, VillagerCharacterData.GENDER,
            VillagerCharacterData.ACTIVE_FORM, VillagerCharacterData.ACTIVE_FORM_GROUP,
            VillagerCharacterData.HALF_SAIYAN, VillagerCharacterData.TAIL_PREFERENCE_SET};

    /**
     * Builds the payload from the server villager, so keys outside KEYS never reach the client.
     */
    public static VillagerSyncPayload create(Villager villager) {
        CompoundTag source = villager.getPersistentData(), data = new CompoundTag();
        // Only keys present on the villager go in, and absent keys are what apply later removes on
        // the client.
        for (String key : KEYS) if (source.m_128441_(key)) data.m_128365_(key, source.m_128423_(key).m_6426_());
        return new VillagerSyncPayload(data);
    }

    /** Keys missing from the payload are removed, so a cleared form is cleared on the client too. */
    void apply(Villager villager) {
        // Only KEYS are touched, so other client-side persistent data, such as the animation keys,
        // survives a sync.
        CompoundTag target = villager.getPersistentData();
        for (String key : KEYS) {
            if (data.m_128441_(key)) target.m_128365_(key, data.m_128423_(key).m_6426_());
            else target.m_128473_(key);
        }
    }
}
