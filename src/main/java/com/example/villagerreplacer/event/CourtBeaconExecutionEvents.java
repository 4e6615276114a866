package com.example.villagerreplacer.event;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;

/** Carries out a court's death sentence. */
public final class CourtBeaconExecutionEvents {
    private CourtBeaconExecutionEvents() {}

    /** A harmless bolt marks the strike; the kill itself bypasses armour and invulnerability. */
    public static void execute(ServerPlayer player) {
        if (player == null || !player.m_6084_()) return;
        LightningBolt bolt = EntityType.f_20465_.m_20615_(player.m_284548_());
        if (bolt != null) {
            bolt.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            bolt.m_20874_(true);
            player.m_284548_().m_7967_(bolt);
        }
        player.m_213846_(Component.m_237113_("The court's beacon strikes you down.").m_130940_(ChatFormatting.DARK_RED));
        player.m_6074_();
    }
}
