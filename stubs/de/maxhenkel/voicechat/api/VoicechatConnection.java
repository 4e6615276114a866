// Stand-in for the Simple Voice Chat API: a player's voice connection.
package de.maxhenkel.voicechat.api;

public record VoicechatConnection(ServerPlayer getPlayer) {}
