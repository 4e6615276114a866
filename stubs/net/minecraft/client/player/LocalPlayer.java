// Stand-in for Minecraft's LocalPlayer: the client's own player; chat lines shown to it are kept.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Chat lines shown, oldest first. */
    public final List<String> chat = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * Action bar text dropped; Minecraft shows it.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { if (!actionBar) chat.add(message.getString()); }
}
