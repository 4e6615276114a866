// Stand-in for DragonMineZ: a player's character, stats, resources, skills and quests.
package com.dragonminez.common.stats;

import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.character.Resources;
import com.dragonminez.common.stats.character.Skills;
import com.dragonminez.common.stats.character.Stats;
import net.minecraft.nbt.CompoundTag;

public class StatsData {
    private final Character character = new Character();
    private final Stats stats = new Stats();
    private final Resources resources = new Resources();
    private final Skills skills = new Skills();
    private final PlayerQuestData quests = new PlayerQuestData();

    public Character getCharacter() { return character; }
    public Stats getStats() { return stats; }
    public Resources getResources() { return resources; }
    public Skills getSkills() { return skills; }
    public PlayerQuestData getPlayerQuestData() { return quests; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Character", character.save());
        tag.m_128365_("Stats", stats.save());
        tag.m_128365_("Resources", resources.save());
        tag.m_128365_("Skills", skills.save());
        tag.m_128365_("Quests", quests.save());
        return tag;
    }

    public void load(CompoundTag tag) {
        character.load(tag.m_128469_("Character"));
        stats.load(tag.m_128469_("Stats"));
        resources.load(tag.m_128469_("Resources"));
        skills.load(tag.m_128469_("Skills"));
        quests.load(tag.m_128469_("Quests"));
    }
}
