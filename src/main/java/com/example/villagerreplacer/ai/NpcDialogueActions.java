/*
 * Reads the text between pairs of asterisks in a reply and turns each cue into visible behaviour,
 * and only on a server level. For every cue the villager first looks at the nearest player within
 * 8 blocks. Keyword checks then decide whether it stops moving, bursts particles at mid-height or
 * swings its main hand.
 */
package com.example.villagerreplacer.ai;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** Acts out the *action* cues of a villager's reply: facing the listener, bracing, powering up, gesturing. */
public final class NpcDialogueActions {
    /**
     * Captures each non-empty run without asterisks between two asterisks: "*nods* hi *waves*"
     * yields "nods" and "waves", while a lone asterisk yields nothing.
     */
    private static final Pattern CUE = Pattern.compile("\\*([^*]+)\\*");

    private NpcDialogueActions() {
    }

    public static void play(Villager villager, String reply) {
        // On a client-side level the method returns without acting on any cue.
        if (!(villager.m_9236_() instanceof ServerLevel level)) return;
        Matcher matcher = CUE.matcher(reply);
        while (matcher.find()) {
            String cue = matcher.group(1).toLowerCase(Locale.ROOT);
            // Looked up again for each cue, and it may be null when no player is within 8.0
            // blocks, in which case the villager does not turn.
            Player listener = level.m_45930_(villager, 8.0D);
            if (listener != null) villager.m_21563_().m_24960_(listener, 30.0F, 30.0F);
            // The checks match substrings and are independent, so "charge and punch" triggers both
            // the particles and the swing, and "already" matches through "ready".
            if (cue.contains("defensive") || cue.contains("guard") || cue.contains("stance") || cue.contains("ready"))
                villager.m_21573_().m_26573_();
            if (cue.contains("power") || cue.contains("aura") || cue.contains("charge") || cue.contains("transform"))
                level.m_8767_(ParticleTypes.f_123810_, villager.m_20185_(), villager.m_20186_() + villager.m_20206_() * 0.5D,
                        villager.m_20189_(), 20, 0.4D, 0.6D, 0.4D, 0.05D);
            if (cue.contains("wave") || cue.contains("punch") || cue.contains("swing") || cue.contains("point")
                    || cue.contains("strike"))
                villager.m_6674_(InteractionHand.MAIN_HAND);
        }
    }
}
