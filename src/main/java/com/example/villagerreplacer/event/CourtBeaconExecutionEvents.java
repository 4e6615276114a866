package com.example.villagerreplacer.event;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Carries out a court's death sentence. */
public final class CourtBeaconExecutionEvents {
    private CourtBeaconExecutionEvents() {}

    /** The kill bypasses armour and invulnerability. */
    public static void execute(ServerPlayer player) {
        // On this early return there is neither message nor kill, so the two always come together.
        if (!player.m_6084_()) return;
        player.m_213846_(Component.m_237113_("The court's beacon strikes you down.").m_130940_(ChatFormatting.DARK_RED));
        player.m_6074_();
    }
}
