/*
 * Notices when a server player speaks over voice chat and records that player on nearby villagers.
 * registerEvents routes every MicrophonePacketEvent to onMicrophone. The handler drops packets
 * that have no sender connection, come from a non-ServerPlayer sender or carry no audio, then
 * queues the villager update on the server executor.
 */
package com.example.villagerreplacer.compat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

@ForgeVoicechatPlugin
public final class NpcVoicechatPlugin implements VoicechatPlugin {
    @Override public String getPluginId() { return "villager_replacer_npc_hearing"; }

    @Override public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    private void onMicrophone(MicrophonePacketEvent event) {
        // Without a sender connection there is no player to credit, so the packet is dropped
        // before getPlayer is reached.
        if (event.getSenderConnection() == null) return;
        Object nativePlayer = event.getSenderConnection().getPlayer().getPlayer();
        if (!(nativePlayer instanceof ServerPlayer player) || player.m_5833_()) return;
        // A zero-length Opus payload holds no audio, so silent packets leave the timestamps
        // unchanged.
        if (event.getPacket().getOpusEncodedData().length == 0) return;

        // The event fires on the voice chat thread, so the villagers are marked on the server
        // thread, when the server runs its queued tasks.
        player.m_20194_().execute(() -> {
            // The time is read once, so every villager updated for this packet gets the same
            // value.
            long now = player.m_284548_().m_46467_();
            for (Villager npc : player.m_284548_().m_6443_(
                    Villager.class, player.m_20191_().m_82400_(32.0), LivingEntity::m_6084_)) {
                // Both keys are overwritten on each packet, so a villager keeps only the latest
                // speaker and time.
                npc.getPersistentData().m_128362_("dmz_last_voice_player", player.m_20148_());
                npc.getPersistentData().m_128356_("dmz_last_voice_time", now);
                npc.m_21563_().m_24960_(player, 60.0F, 60.0F);
            }
        });
    }
}
