// Stand-in for DragonMineZ: skill levels by id; a skill is known at level 1 or more.
package com.dragonminez.common.stats.character;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;

public class Skills {
    private final Map<String, Integer> levels = new HashMap<>(), maxLevels = new HashMap<>();

    public boolean hasSkill(String id) { return getSkillLevel(id) > 0; }
    public int getSkillLevel(String id) { return levels.getOrDefault(id, 0); }

    /** The highest level this skill may reach: raised by every level set, 0 for a skill never seen. */
    public int getMaxSkillLevel(String id) { return maxLevels.getOrDefault(id, 0); }

    public void setSkillLevel(String id, int level) {
        levels.put(id, Math.max(0, level));
        maxLevels.merge(id, level, Math::max);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag(), max = new CompoundTag();
        levels.forEach(tag::m_128405_);
        maxLevels.forEach(max::m_128405_);
        tag.m_128365_("__max", max);
        return tag;
    }

    public void load(CompoundTag tag) {
        levels.clear(); maxLevels.clear();
        for (String id : tag.m_128431_()) if (!id.equals("__max")) levels.put(id, tag.m_128451_(id));
        CompoundTag max = tag.m_128469_("__max");
        for (String id : max.m_128431_()) maxLevels.put(id, max.m_128451_(id));
    }
}
