// Stand-in for Forge's ServerChatEvent.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String rawText;
    private final Component message;

    /**
     * The message is a plain literal of the raw text, while Forge's constructor is handed it.
     */
    public ServerChatEvent(ServerPlayer player, String rawText) { this.player = player; this.rawText = rawText; this.message = Component.m_237113_(rawText); }

    public ServerPlayer getPlayer() { return player; }
    public String getRawText() { return rawText; }
    public Component getMessage() { return message; }
}
