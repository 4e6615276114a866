/*
 * A fixed, ordered skill list with two text matchers over chat messages. One detects an offer to
 * teach. The other returns the first listed skill a message names, by display name or by id with
 * underscores read as spaces.
 */
package com.example.villagerreplacer.data;

import java.util.List;
import java.util.Locale;

/** The techniques a player can teach a villager, with their training-point cost. */
public final class NpcSkillCatalog {
    /** power is a damage percent, ki the ki spent, cooldown in ticks, cost in training points. */
    public record Entry(String id, String name, String description, int power, int ki, int cooldown, int cost) {
    }

    /**
     * List order decides which skill mentioned returns. "kamehameha or ki blast" gives Kamehameha
     * because it comes earlier.
     */
    private static final List<Entry> SKILLS = List.of(
            new Entry("spirit_bomb", "Spirit Bomb", "A giant sphere of gathered energy.", 300, 80, 150, 3000),
            new Entry("final_flash", "Final Flash", "A huge beam fired from both palms.", 245, 60, 120, 1500),
            new Entry("final_explosion", "Final Explosion", "A desperate blast of all remaining ki.", 220, 70, 120, 2000),
            new Entry("kamehameha", "Kamehameha", "The classic turtle-school energy wave.", 200, 40, 95, 800),
            new Entry("special_beam_cannon", "Special Beam Cannon", "A piercing spiral beam.", 215, 50, 105, 1200),
            new Entry("galick_gun", "Galick Gun", "A violet energy wave.", 165, 35, 75, 800),
            new Entry("big_bang_attack", "Big Bang Attack", "A dense ki sphere thrown from one hand.", 175, 35, 85, 800),
            new Entry("destructo_disc", "Destructo Disc", "A spinning disc of cutting ki.", 160, 30, 80, 600),
            new Entry("masenko", "Masenko", "An energy wave fired from above the head.", 145, 30, 65, 400),
            new Entry("dodonpa", "Dodonpa", "A fast finger beam.", 155, 25, 70, 500),
            new Entry("ki_explosion", "Ki Explosion", "A burst of ki around the body.", 220, 45, 120, 700),
            new Entry("ki_laser", "Ki Laser", "A thin, fast beam of ki.", 155, 25, 70, 500),
            new Entry("ki_wave", "Ki Wave", "A steady wave of energy.", 135, 20, 55, 200),
            new Entry("ki_blast", "Ki Blast", "A basic ball of ki.", 100, 10, 35, 100),
            new Entry("super_god_fist", "Super God Fist", "A divine punch that launches the foe.", 200, 40, 36, 3000),
            new Entry("dragon_fist", "Dragon Fist", "A punch carried by a dragon of ki.", 250, 50, 36, 2500),
            new Entry("oozaru_fist", "Oozaru Fist", "A giant ape's smashing blow.", 225, 45, 36, 2000),
            new Entry("ki_sense", "Ki Sense", "Feel foes from farther away.", 0, 0, 0, 300),
            new Entry("ki_boost", "Ki Boost", "Strengthens every ki attack.", 25, 0, 0, 1000));

    private NpcSkillCatalog() {
    }

    /** A player offering to teach the villager ("I can teach you...", "want to learn...?"). */
    public static boolean isTeachingOffer(String message) {
        String lower = message.toLowerCase(Locale.ROOT).replace("'", "");
        // The word boundaries accept "teach u" or "show you" but reject "teach your dog", since
        // "r" continues the word.
        return lower.matches(".*\\b(teach|show) (you|u)\\b.*") || lower.contains("want to learn")
                || lower.contains("wanna learn") || lower.contains("like to learn");
    }

    /** The first catalog skill named in the message, by name or by id with spaces, or null. */
    public static Entry mentioned(String message) {
        // Hyphens and underscores in the message become spaces, so "ki-blast" and "final_flash"
        // both match. Matching is by substring, so "ki blaster" still finds Ki Blast.
        String lower = message.toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ');
        for (Entry skill : SKILLS)
            if (lower.contains(skill.name().toLowerCase(Locale.ROOT).replace('-', ' '))
                    || lower.contains(skill.id().replace('_', ' '))) return skill;
        // Returns null when no skill name or id appears in the message.
        return null;
    }
}
