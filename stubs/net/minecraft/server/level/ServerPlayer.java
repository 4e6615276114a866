// Stand-in for Minecraft's ServerPlayer: messages received, permissions, advancements, teleport, item pick-up and the player tick events.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final PlayerAdvancements advancements;
    /** Every message this player received, in order: chat lines and action-bar lines. */
    public final List<String> received = new ArrayList<>();
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public PlayerAdvancements m_8960_() { return advancements; }
    /**
     * Any level above 0 needs only operator status, where Minecraft compares the level with the
     * player's permission level.
     */
    public boolean m_20310_(int level) { return level <= 0 || f_8924_.m_6846_().m_11303_(m_36316_()); }
    public boolean m_143403_(GameType type) { boolean changed = gameType != type; gameType = type; return changed; }

    /**
     * Only records the text, action bar or not, instead of sending it to a client.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { received.add(message.getString()); }
    @Override public void m_213846_(Component message) { received.add(message.getString()); }

    /** A chat line this player typed: Forge's chat event, then every player receives it unless cancelled. */
    public void chat(String text) {
        ServerChatEvent event = new ServerChatEvent(this, text);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_("<" + m_36316_().getName() + "> ").m_7220_(event.getMessage()));
    }

    /** Moves the player, across levels too. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // No Forge dimension-change event is posted when the level changes here.
        if (level != m_9236_()) {
            m_9236_().removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    /** Copies what survives a respawn: persistent data's persisted part is Forge's; the rest is the clone event's. */
    public void restoreFrom(ServerPlayer old) {
        // Inventory, experience and health never carry over, even when everything is kept, unlike
        // Minecraft.
        if (old.getPersistentData().m_128441_("PlayerPersisted"))
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        m_143403_(old.gameType);
    }

    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (m_6084_() && !m_5833_())
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1, .5, 1), e -> !e.m_32063_() && e.m_6084_())) {
                if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this, item))) continue;
                if (m_150109_().m_36054_(item.m_32055_()) || item.m_32055_().m_41619_()) item.m_146870_();
            }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

}
