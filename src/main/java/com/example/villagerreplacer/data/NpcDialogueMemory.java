/*
 * Stores each villager's turns in its persistent data under KEY, as one compound per player UUID
 * string. add reads the whole conversation, appends a turn, trims it to the limit and rewrites
 * every entry. get trims on the way out as well, so lowering the limit takes effect before the
 * next write.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * Each villager's conversation with each player, oldest first, keeping only the newest
 * NpcDialogueConfig.memoryMessages turns. Stored per player as compounds "0", "1", ...
 */
public final class NpcDialogueMemory {
    public static final String KEY = "dmz_dialogue_memory";

    public record Message(String role, String text) {
    }

    private NpcDialogueMemory() {
    }

    /**
     * The conversation is rewritten from index 0 each time. With a limit of 4 and four turns
     * stored, a fifth turn drops the oldest and the rest are renumbered 0 to 3.
     */
    public static void add(Villager villager, UUID player, String role, String text) {
        List<Message> messages = new ArrayList<>(read(villager, player));
        messages.add(new Message(role, text));
        messages = trim(messages);
        CompoundTag turns = new CompoundTag();
        for (int i = 0; i < messages.size(); i++) {
            CompoundTag turn = new CompoundTag();
            turn.m_128359_("role", messages.get(i).role());
            turn.m_128359_("text", messages.get(i).text());
            turns.m_128365_(Integer.toString(i), turn);
        }
        // The compound is put back under KEY so that a newly created one is actually attached to
        // the villager's data.
        CompoundTag all = villager.getPersistentData().m_128469_(KEY);
        all.m_128365_(player.toString(), turns);
        villager.getPersistentData().m_128365_(KEY, all);
    }

    public static List<Message> get(Villager villager, UUID player) {
        return trim(read(villager, player));
    }

    private static List<Message> read(Villager villager, UUID player) {
        CompoundTag turns = villager.getPersistentData().m_128469_(KEY).m_128469_(player.toString());
        List<Message> messages = new ArrayList<>();
        // Reading stops at the first missing index, so any turns after a gap are not returned.
        for (int i = 0; turns.m_128441_(Integer.toString(i)); i++) {
            CompoundTag turn = turns.m_128469_(Integer.toString(i));
            messages.add(new Message(turn.m_128461_("role"), turn.m_128461_("text")));
        }
        return messages;
    }

    private static List<Message> trim(List<Message> messages) {
        // A negative limit is treated as 0, which keeps nothing. With 6 turns and a limit of 4,
        // the sublist runs from index 2 to 6.
        int limit = Math.max(0, NpcDialogueConfig.get().memoryMessages);
        return List.copyOf(messages.subList(Math.max(0, messages.size() - limit), messages.size()));
    }
}
