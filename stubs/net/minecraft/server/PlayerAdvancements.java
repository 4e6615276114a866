// Stand-in for Minecraft's PlayerAdvancements: a player's progress per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress m_135996_(Advancement advancement) { return progress.computeIfAbsent(advancement, AdvancementProgress::new); }

    /** Grants the criterion; when that completes the advancement the player is told. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        boolean granted = p.m_8196_(criterion);
        // Vanilla broadcasts to all players when the announce rule and display allow; this tells
        // only this player, always.
        if (granted && !wasDone && p.m_8193_()) player.m_213846_(Component.m_237113_(player.m_36316_().getName() + " has made the advancement [" + advancement.m_138327_() + "]"));
        return granted;
    }
}
