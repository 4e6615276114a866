/*
 * A fixed table of transformations keyed by normalized race name. Lookups chain from forRace to
 * find to animation, and each falls back rather than failing: an unknown race gets an empty list,
 * an unknown form gets null from find, and animation then returns the plain power-up. Only the
 * human and saiyan lists include the shared kaioken entries, which join appends after each race's
 * own forms.
 */
package com.example.villagerreplacer.data;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The transformations of each race, by the Dragon Ball mod's skill group: a group's skill level
 * unlocks its forms in order, and stack forms (kaioken) add onto another form.
 */
public final class DmzFormCatalog {
    /**
     * Used by forms without a dedicated animation, and returned by animation for any form find
     * cannot locate.
     */
    private static final String DEFAULT_ANIMATION = "form.power_up";

    /**
     * unlockLevel counts within the entry's group only; for example, saiyan godforms start again
     * at 1. key() joins group and id, as in "superforms:super_saiyan_2".
     */
    public record Entry(String group, String id, String name, boolean stack, int unlockLevel, String animation) {
        public String key() {
            return group + ":" + id;
        }
    }

    /**
     * Two stacking entries shared by the races that include them, unlocked at kaioken levels 1 and
     * 2.
     */
    private static final List<Entry> KAIOKEN = List.of(
            new Entry("kaioken", "kaioken", "Kaioken", true, 1, "form.kaioken"),
            new Entry("kaioken", "kaioken_x10", "Kaioken x10", true, 2, "form.kaioken"));

    /**
     * Map.of makes the table immutable. Ids can repeat across races and groups: human
     * "humanforms:full_power" and frostdemon "frostforms:full_power" are separate entries, told
     * apart by group.
     */
    private static final Map<String, List<Entry>> FORMS = Map.of(
            "human", join(KAIOKEN, List.of(
                    new Entry("humanforms", "full_power", "Full Power", false, 1, DEFAULT_ANIMATION),
                    new Entry("humanforms", "potential_unleashed", "Potential Unleashed", false, 2, DEFAULT_ANIMATION))),
            "saiyan", join(KAIOKEN, List.of(
                    new Entry("superforms", "super_saiyan", "Super Saiyan", false, 1, "form.super_saiyan"),
                    new Entry("superforms", "super_saiyan_2", "Super Saiyan 2", false, 2, "form.super_saiyan"),
                    new Entry("superforms", "super_saiyan_3", "Super Saiyan 3", false, 3, "form.super_saiyan"),
                    new Entry("oozaru", "oozaru", "Oozaru", false, 1, "form.oozaru"),
                    new Entry("godforms", "super_saiyan_god", "Super Saiyan God", false, 1, "form.god_aura"),
                    new Entry("godforms", "super_saiyan_blue", "Super Saiyan Blue", false, 2, "form.god_aura"),
                    new Entry("ultra_instinct", "ultra_instinct", "Ultra Instinct", false, 1, "form.god_aura"))),
            "namekian", List.of(
                    new Entry("namekforms", "super_namekian", "Super Namekian", false, 1, DEFAULT_ANIMATION),
                    new Entry("namekforms", "giant_namekian", "Giant Namekian", false, 2, "form.giant"),
                    new Entry("namekforms", "orange_namekian", "Orange Namekian", false, 3, DEFAULT_ANIMATION)),
            "majin", List.of(
                    new Entry("majinforms", "evil_majin", "Evil Majin", false, 1, DEFAULT_ANIMATION),
                    new Entry("majinforms", "super_majin", "Super Majin", false, 2, DEFAULT_ANIMATION),
                    new Entry("majinforms", "kid_majin", "Kid Majin", false, 3, DEFAULT_ANIMATION)),
            "frostdemon", List.of(
                    new Entry("frostforms", "second_form", "Second Form", false, 1, DEFAULT_ANIMATION),
                    new Entry("frostforms", "third_form", "Third Form", false, 2, DEFAULT_ANIMATION),
                    new Entry("frostforms", "final_form", "Final Form", false, 3, DEFAULT_ANIMATION),
                    new Entry("frostforms", "full_power", "Full Power", false, 4, DEFAULT_ANIMATION),
                    new Entry("godforms", "golden_form", "Golden Form", false, 1, "form.god_aura")),
            "bioandroid", List.of(
                    new Entry("bioforms", "semi_perfect", "Semi-Perfect", false, 1, DEFAULT_ANIMATION),
                    new Entry("bioforms", "perfect", "Perfect", false, 2, DEFAULT_ANIMATION),
                    new Entry("bioforms", "super_perfect", "Super Perfect", false, 3, DEFAULT_ANIMATION)));

    private DmzFormCatalog() {
    }

    /** A race without forms (a custom race) gets an empty list. */
    public static List<Entry> forRace(String race) {
        // The race is normalized before the lookup. The result is an unmodifiable list, empty for
        // any race not in FORMS.
        return FORMS.getOrDefault(VillagerCharacterData.normalizeRace(race), List.of());
    }

    /**
     * Group and id are compared ignoring case, and the first match in list order wins. For
     * example, ("saiyan", "SuperForms", "SUPER_SAIYAN_3") returns the level-3 entry.
     */
    public static Entry find(String race, String group, String id) {
        for (Entry entry : forRace(race))
            if (entry.group().equalsIgnoreCase(group) && entry.id().equalsIgnoreCase(id)) return entry;
        return null;
    }

    /** Unknown forms play the plain power-up. */
    public static String animation(String race, String group, String id) {
        Entry entry = find(race, group, id);
        // For example, ("namekian", "namekforms", "giant_namekian") gives "form.giant", while
        // ("namekian", "kaioken", "kaioken") gives the default, because namekian has no kaioken
        // entries.
        return entry == null ? DEFAULT_ANIMATION : entry.animation();
    }

    private static List<Entry> join(List<Entry> shared, List<Entry> own) {
        // The race's own forms come first, so find reaches them before the shared ones. The result
        // of toList is unmodifiable.
        return Stream.concat(own.stream(), shared.stream()).toList();
    }
}
