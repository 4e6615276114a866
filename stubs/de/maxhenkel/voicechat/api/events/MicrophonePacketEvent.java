// Stand-in for the Simple Voice Chat API: a microphone packet from a player's connection (null for none).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public record MicrophonePacketEvent(VoicechatConnection getSenderConnection, MicrophonePacket getPacket) {}
