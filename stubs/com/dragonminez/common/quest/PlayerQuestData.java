// Stand-in for DragonMineZ: the quests one player has completed.
package com.dragonminez.common.quest;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;

public class PlayerQuestData {
    private final Set<String> completed = new LinkedHashSet<>();

    public static String sagaQuestKey(String sagaId, int questId) { return sagaId + ":" + questId; }

    public Set<String> getCompletedQuestIds() { return completed; }
    public boolean isQuestCompleted(String id) { return completed.contains(id); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (String id : completed) tag.m_128379_(id, true);
        return tag;
    }

    public void load(CompoundTag tag) { completed.clear(); completed.addAll(tag.m_128431_()); }
}
