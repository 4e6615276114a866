// Stand-in for the Simple Voice Chat API: wraps the game's player object.
package de.maxhenkel.voicechat.api;

public record ServerPlayer(Object getPlayer) {}
