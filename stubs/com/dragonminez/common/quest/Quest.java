// Stand-in for DragonMineZ: a quest, numbered within its saga, with an optional string id.
package com.dragonminez.common.quest;

public class Quest {
    private final String sagaId, stringId;
    private final int id;

    public Quest(String sagaId, int id, String stringId) {
        this.sagaId = sagaId;
        this.id = id;
        this.stringId = stringId == null ? "" : stringId;
    }

    public int getId() { return id; }
    public String getStringId() { return stringId; }

    /** The string id when it has one, otherwise the saga-qualified number. */
    public String getEffectiveId() { return stringId.isBlank() ? PlayerQuestData.sagaQuestKey(sagaId, id) : stringId; }
}
