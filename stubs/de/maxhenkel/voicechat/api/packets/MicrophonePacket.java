// Stand-in for the Simple Voice Chat API: one Opus frame from a microphone.
package de.maxhenkel.voicechat.api.packets;

public record MicrophonePacket(byte[] getOpusEncodedData) {}
