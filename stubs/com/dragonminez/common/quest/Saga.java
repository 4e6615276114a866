// Stand-in for DragonMineZ: a saga is an ordered list of quests.
package com.dragonminez.common.quest;

import java.util.ArrayList;
import java.util.List;

public class Saga {
    private final String id;
    private final List<Quest> quests = new ArrayList<>();

    public Saga(String id) { this.id = id; }

    public String getId() { return id; }
    public List<Quest> getQuests() { return quests; }
}
