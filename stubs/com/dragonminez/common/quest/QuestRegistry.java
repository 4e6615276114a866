// Stand-in for DragonMineZ: every loaded saga and quest, by id (empty until the sagas are loaded).
package com.dragonminez.common.quest;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QuestRegistry {
    private static final Map<String, Saga> SAGAS = new LinkedHashMap<>();
    private static final Map<String, Quest> QUESTS = new LinkedHashMap<>();

    private QuestRegistry() {}

    public static synchronized void register(Saga saga) {
        SAGAS.put(saga.getId(), saga);
        for (Quest quest : saga.getQuests()) QUESTS.put(quest.getEffectiveId(), quest);
    }

    public static Map<String, Saga> getAllSagas() { return SAGAS; }
    public static Map<String, Quest> getAllQuests() { return QUESTS; }
}
