/*
 * Stores a villager's character sheet, race, ancestry, squad membership and transformation state
 * in its persistent data under string keys, and builds characters from the race config. get and
 * save are the hub. get rebuilds a Character from the tag under KEY, creating and saving a default
 * one when none exists, then sanitizes it and reapplies the stored form. save sanitizes and copies
 * race and gender into the flat RACE and GENDER keys, which hasRaceData and canBreed read. New
 * villagers go through initializeRandomRace, which picks a race, then calls createForRace,
 * randomizeAppearance and save; the breeding helpers record parents and merge the per-race genetic
 * percentages that geneticPercent and heritageSummary report. Read paths such as displayRace also
 * go through get, so they can write to the villager's data.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.hair.HairManager;
import com.dragonminez.common.stats.character.Character;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public final class VillagerCharacterData {

    /**
     * Keys in the villager's persistent data; every method in this class reads or writes through
     * these names, so renaming one orphans the values already saved under the old name.
     */
    public static final String KEY = "dmz_character";
    public static final String CUSTOMIZED = "dmz_customized";
    public static final String RACE = "dmz_race";
    public static final String GENDER = "dmz_gender";
    public static final String MODEL = "dmz_model";
    public static final String ACTIVE_FORM = "dmz_active_form";
    public static final String ACTIVE_FORM_GROUP = "dmz_active_form_group";
    public static final String FOLLOWING = "dmz_following";
    public static final String FOLLOW_OWNER = "dmz_follow_owner";
    public static final String SQUAD_MEMBER = "dmz_squad_member";
    public static final String SQUAD_OWNER = "dmz_squad_owner";
    public static final String HALF_SAIYAN = "dmz_half_saiyan";

    /**
     * Counts as a member only when both the member flag and the owner entry are present, so a flag
     * left without an owner does not count.
     */
    public static boolean isSquadMember(net.minecraft.world.entity.npc.Villager villager) {
        return villager != null && villager.getPersistentData().m_128471_(SQUAD_MEMBER)
                && villager.getPersistentData().m_128403_(SQUAD_OWNER);
    }

    /**
     * A null player id never matches, and neither does a villager that fails isSquadMember.
     */
    public static boolean isSquadMemberOf(net.minecraft.world.entity.npc.Villager villager, UUID playerId) {
        return isSquadMember(villager) && playerId != null
                && playerId.equals(villager.getPersistentData().m_128342_(SQUAD_OWNER));
    }

    /**
     * Joining also makes the villager follow the same owner, so the squad pair and the follow pair
     * always point at one player after this call.
     */
    public static void joinSquad(net.minecraft.world.entity.npc.Villager villager, UUID owner) {
        CompoundTag tag = villager.getPersistentData();
        tag.m_128379_(SQUAD_MEMBER, true);
        tag.m_128362_(SQUAD_OWNER, owner);
        tag.m_128379_(FOLLOWING, true);
        tag.m_128362_(FOLLOW_OWNER, owner);
    }

    /**
     * Leaving clears the follow pair as well, so a villager that was following before it joined
     * stops following too.
     */
    public static void leaveSquad(net.minecraft.world.entity.npc.Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        tag.m_128379_(SQUAD_MEMBER, false);
        tag.m_128473_(SQUAD_OWNER);
        tag.m_128379_(FOLLOWING, false);
        tag.m_128473_(FOLLOW_OWNER);
    }

    /**
     * The HALF_SAIYAN flag overrides the stored race; otherwise the race comes from get, which may
     * create and save a character as a side effect.
     */
    public static String displayRace(net.minecraft.world.entity.npc.Villager villager) {
        if (villager != null && villager.getPersistentData().m_128471_(HALF_SAIYAN)) {
            return "half_saiyan";
        }
        return normalizeRace(get(villager).getRaceName());
    }

    public static void markHalfSaiyan(net.minecraft.world.entity.npc.Villager villager, boolean value) {
        if (villager != null) {
            villager.getPersistentData().m_128379_(HALF_SAIYAN, value);
        }
    }

    /**
     * Both names are normalized first, so "half_saiyan" counts as "saiyan"; any pair other than
     * human/saiyan mixes yields the empty string.
     */
    public static String childRace(String a, String b) {
        a = normalizeRace(a);
        b = normalizeRace(b);
        if ("human".equals(a) && "human".equals(b)) return "human";
        if ("saiyan".equals(a) && "saiyan".equals(b)) return "saiyan";
        if (("human".equals(a) && "saiyan".equals(b)) || ("saiyan".equals(a) && "human".equals(b))) return "saiyan";
        return "";
    }

    /**
     * Used by loadedRaces when neither config source yields a race; every entry is also in that
     * method's core set, so none is filtered out afterwards.
     */
    private static final List<String> FALLBACK_RACES = List.of(
            "human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid");

    public static void recordParents(net.minecraft.world.entity.npc.Villager child,
            net.minecraft.world.entity.npc.Villager first,
            net.minecraft.world.entity.npc.Villager second) {
        if (child == null) return;
        // Each parent lands in the mother or father slot by its own gender, so if both parents
        // share a gender, the second parent's UUID and name replace the first's.
        for (net.minecraft.world.entity.npc.Villager parent : new net.minecraft.world.entity.npc.Villager[]{first, second}) {
            if (parent == null) continue;
            boolean mother = "female".equals(get(parent).getGender());
            child.getPersistentData().m_128362_(mother ? MOTHER_UUID : FATHER_UUID, parent.m_20148_());
            child.getPersistentData().m_128359_(mother ? MOTHER_NAME : FATHER_NAME, parent.m_7755_().getString());
        }
        // Runs even when only one parent is non-null; that parent then supplies the whole 100
        // share.
        writeInheritedGenetics(child, first, second);
    }

    public static void recordPlayerParent(net.minecraft.world.entity.npc.Villager child,
            net.minecraft.server.level.ServerPlayer player) {
        if (child == null || player == null) return;
        // Uses the stats capability's gender when present; otherwise falls back to the PLAYER_SEX
        // key, compared without case.
        boolean mother = player.getCapability(com.dragonminez.common.stats.StatsCapability.INSTANCE)
                .map(stats -> "female".equals(stats.getCharacter().getGender()))
                .orElse("female".equalsIgnoreCase(player.getPersistentData().m_128461_(PLAYER_SEX)));
        child.getPersistentData().m_128362_(mother ? MOTHER_UUID : FATHER_UUID, player.m_20148_());
        child.getPersistentData().m_128359_(mother ? MOTHER_NAME : FATHER_NAME,
                "Player: " + player.m_36316_().getName());
        // With this flag the child's genetics are built directly: 50 of the player's race plus 50
        // namekian. A human player gives {human:50, namekian:50}, and a namekian player gives
        // {namekian:100}.
        if (player.getPersistentData().m_128471_("GrantedNamekianBlood")) {
            String raceKey = playerRace(player);
            CompoundTag genetics = new CompoundTag();
            genetics.m_128405_(raceKey, 50);
            genetics.m_128405_("namekian", genetics.m_128451_("namekian") + 50);
            child.getPersistentData().m_128365_(GENETICS, genetics);
            child.getPersistentData().m_128379_("dmz_half_namekian", true);
        } else ensureGenetics(child);
    }

    /**
     * Falls back to "human" when the player has no stats capability.
     */
    public static String playerRace(net.minecraft.server.level.ServerPlayer player) {
        return player.getCapability(com.dragonminez.common.stats.StatsCapability.INSTANCE)
                .map(stats -> normalizeRace(stats.getCharacter().getRaceName()))
                .filter(race -> !race.isBlank())
                .orElse("human");
    }

    /**
     * Writes nothing if a genetics compound already exists; otherwise records 100% of the
     * villager's own race.
     */
    private static void ensureGenetics(net.minecraft.world.entity.npc.Villager villager) {
        // 10 = compound tag type
        if (villager.getPersistentData().m_128425_(GENETICS, 10)) return;
        CompoundTag genetics = new CompoundTag();
        genetics.m_128405_(normalizeRace(get(villager).getRaceName()), 100);
        villager.getPersistentData().m_128365_(GENETICS, genetics);
    }

    /**
     * Replaces any genetics the child already had. With two parents each contributes 50, and with
     * one parent that parent contributes 100.
     */
    private static void writeInheritedGenetics(net.minecraft.world.entity.npc.Villager child,
            net.minecraft.world.entity.npc.Villager first, net.minecraft.world.entity.npc.Villager second) {
        if (first == null && second == null) {
            ensureGenetics(child);
            return;
        }
        CompoundTag result = new CompoundTag();
        mergeGenes(result, first, second == null ? 100 : 50);
        mergeGenes(result, second, first == null ? 100 : 50);
        child.getPersistentData().m_128365_(GENETICS, result);
    }

    /**
     * Adds this parent's share to result, scaled from the parent's own percentages down to the
     * available amount.
     */
    private static void mergeGenes(CompoundTag result, net.minecraft.world.entity.npc.Villager parent, int available) {
        if (parent == null) return;
        CompoundTag parentGenes = parent.getPersistentData().m_128469_(GENETICS);
        int given = 0;
        // A parent without recorded genetics is treated as 100% of its current race.
        if (parentGenes.m_128456_()) {
            String race = normalizeRace(get(parent).getRaceName());
            result.m_128405_(race, result.m_128451_(race) + available);
            return;
        }
        // With available 50 and parent genes {human:33, saiyan:33, namekian:34} in that key order,
        // human gets round(16.5)=17, saiyan 17, and namekian takes the remainder 50-34=16.
        java.util.List<String> keys = new java.util.ArrayList<>(parentGenes.m_128431_());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // the last race takes the rounding remainder so the share adds up exactly
            int value = i == keys.size() - 1 ? available - given : Math.round(parentGenes.m_128451_(key) * available / 100f);
            given += value;
            result.m_128405_(key, result.m_128451_(key) + value);
        }
    }

    /**
     * The result is clamped to 0..100. Without stored genetics it is all or nothing, judged from
     * displayRace.
     */
    public static int geneticPercent(net.minecraft.world.entity.npc.Villager villager, String race) {
        CompoundTag genetics = villager.getPersistentData().m_128469_(GENETICS);
        // Both sides are normalized, so asking for "half_saiyan" matches a villager that displays
        // as saiyan.
        if (genetics.m_128456_()) return normalizeRace(displayRace(villager)).equals(normalizeRace(race)) ? 100 : 0;
        return Math.max(0, Math.min(100, genetics.m_128451_(normalizeRace(race))));
    }

    /**
     * Builds a sentence for display. Races at 0% or below are skipped, and a single remaining race
     * gives, for example, "Their heritage is 50% human."
     */
    public static String heritageSummary(net.minecraft.world.entity.npc.Villager villager) {
        CompoundTag genetics = villager.getPersistentData().m_128469_(GENETICS);
        if (genetics.m_128456_())
            return "Their heritage is 100% " + displayRace(villager).replace('_', ' ') + ".";
        java.util.List<String> parts = new java.util.ArrayList<>();
        for (String race : genetics.m_128431_())
            if (genetics.m_128451_(race) > 0)
                parts.add(genetics.m_128451_(race) + "% " + race.replace('_', ' '));
        // Two or more entries produce "They are a genetic mix: 50% human, 50% saiyan." If every
        // entry was skipped, the heritage is reported as unknown.
        return parts.size() > 1
                ? "They are a genetic mix: " + String.join(", ", parts) + "."
                : "Their heritage is " + (parts.isEmpty() ? "unknown" : parts.get(0)) + ".";
    }
    /**
     * Further persistent-data keys; GENETICS holds a compound mapping normalized race names to
     * integer percentages.
     */
    public static final String PLAYER_APPEARANCE_EDITED = "dmz_player_appearance_edited";
    public static final String FATHER_UUID = "dmz_father_uuid";
    public static final String FATHER_NAME = "dmz_father_name";
    public static final String MOTHER_UUID = "dmz_mother_uuid";
    public static final String MOTHER_NAME = "dmz_mother_name";
    public static final String EGG_CHILD_NAKED = "dmz_egg_child_naked";
    public static final String PLAYER_SEX = "dmz_player_sex";
    public static final String GENETICS = "dmz_race_genetics";
    public static final String TAIL_PREFERENCE_SET = "dmz_tail_preference_set";
    public static final String AUTO_APPEARANCE_V2 = "dmz_auto_appearance_v2";

    /**
     * Only static members are used, so the constructor is private.
     */
    private VillagerCharacterData() {
    }

    /**
     * loadedRaces never returns an empty list, so the bounded draw always has a valid index.
     */
    public static String randomRace(RandomSource random) {
        List<String> races = loadedRaces();
        return races.get(random.m_188503_(races.size()));
    }

    /**
     * Collects normalized race names from both config sources in first-seen order without
     * duplicates, then keeps only core races and races named by a configured custom profile.
     */
    public static java.util.List<String> loadedRaces() {
        java.util.LinkedHashSet<String> out = new java.util.LinkedHashSet<>();
        // Any failure while reading the config is swallowed, leaving whatever was collected so
        // far.
        try {
            for (String race : com.dragonminez.common.config.ConfigManager.getLoadedRaces()) {
                String normalized = normalizeRace(race);
                if (!normalized.isBlank() && com.dragonminez.common.config.ConfigManager.getRaceCharacter(race) != null)
                    out.add(normalized);
            }
            for (String race : com.dragonminez.common.config.ConfigManager.getAllRaceCharacters().keySet()) {
                String normalized = normalizeRace(race);
                if (!normalized.isBlank()) out.add(normalized);
            }
        } catch (Throwable ignored) {
        }
        if (out.isEmpty()) out.addAll(FALLBACK_RACES);
        java.util.Set<String> coreRaces = Set.of("human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid");
        java.util.List<NpcRaceConfig.Profile> configured = NpcRaceConfig.customRaces();
        // A non-core race survives only if some custom profile's dragonMineZRace normalizes to it.
        out.removeIf(race -> !coreRaces.contains(race)
                && configured.stream().noneMatch(profile -> race.equals(normalizeRace(profile.dragonMineZRace))));
        // Guarantees at least one entry for callers that index into the result.
        if (out.isEmpty()) out.add("human");
        return java.util.List.copyOf(out);
    }

    /**
     * Only human and saiyan villagers pass, and only if the first check on the villager fails. The
     * flat RACE key is preferred, and the character is loaded only when that key is blank.
     */
    public static boolean canBreed(net.minecraft.world.entity.npc.Villager villager) {
        if (villager == null || villager.m_6162_()) return false;
        String race = normalizeRace(villager.getPersistentData().m_128461_(RACE));
        if (race.isBlank()) race = normalizeRace(get(villager).getRaceName());
        return "human".equals(race) || "saiyan".equals(race);
    }

    /**
     * The existing comment's 8 makes this require a string-typed RACE entry; a non-blank value is
     * enough, and the character tag is not checked.
     */
    public static boolean hasRaceData(net.minecraft.world.entity.npc.Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // 8 = string tag type
        return data.m_128425_(RACE, 8) && !data.m_128461_(RACE).isBlank();
    }

    public static void initializeRandomRace(net.minecraft.world.entity.npc.Villager villager) {
        initializeRandomRace(villager, false);
    }

    /**
     * Runs in two modes. A villager that already has a race gets one appearance re-roll, and a
     * villager without one gets a full race assignment; in both cases AUTO_APPEARANCE_V2 is set at
     * the end.
     */
    public static void initializeRandomRace(net.minecraft.world.entity.npc.Villager villager, boolean allRaces) {
        if (villager == null) return;
        CompoundTag tag = villager.getPersistentData();
        if (hasRaceData(villager)) {
            // Skips the re-roll when it has already happened or a player edited the appearance, so
            // manual customization is never overwritten here.
            if (!tag.m_128471_(AUTO_APPEARANCE_V2) && !tag.m_128471_(PLAYER_APPEARANCE_EDITED)) {
                Character existing = get(villager);
                String race = normalizeRace(existing.getRaceName());
                randomizeAppearance(existing, race, villager.m_217043_());
                save(villager, existing);
            }
            tag.m_128379_(AUTO_APPEARANCE_V2, true);
            return;
        }
        String gender = tag.m_128461_(GENDER);
        // A gender already stored on the villager is kept; otherwise it is a coin flip.
        if (gender.isBlank()) gender = villager.m_217043_().m_188499_() ? "male" : "female";
        // The race is chosen by priority: explicit dimension rules first, then the dimension equal
        // to Level.f_46428_, then matching on the dimension name. allRaces widens that second pool
        // from naturalOverworldRace to every loaded race.
        java.util.List<String> forcedRaces = configuredRacesForDimension(villager);
        String race;
        if (!forcedRaces.isEmpty())
            race = forcedRaces.get(villager.m_217043_().m_188503_(forcedRaces.size()));
        else if (villager.m_9236_().m_46472_() == Level.f_46428_)
            race = allRaces ? randomRace(villager.m_217043_()) : naturalOverworldRace(villager.m_217043_());
        else
            race = randomRaceForDimension(villager);
        Character character = createForRace(race, gender);
        randomizeAppearance(character, race, villager.m_217043_());
        // After save, RACE is set, so a later call takes the re-roll branch instead of assigning a
        // new race.
        save(villager, character);
        NpcRaceConfig.Profile entry = NpcRaceConfig.profile(race);
        // Profiles with clothesOn false strip all four clothing slots.
        if (entry != null && !entry.clothesOn) {
            VillagerClothingData.setAll(villager, "", "", "", "");
        }
        tag.m_128379_(AUTO_APPEARANCE_V2, true);
    }

    /**
     * configuredRacesForDimension is checked again here so this method can stand alone; after
     * that, candidates come from dimension id substrings.
     */
    private static String randomRaceForDimension(net.minecraft.world.entity.npc.Villager villager) {
        String dimension = villager.m_9236_().m_46472_().m_135782_().toString().toLowerCase(Locale.ROOT);
        java.util.List<String> matches = new java.util.ArrayList<>(configuredRacesForDimension(villager));
        if (!matches.isEmpty()) {
            return matches.get(villager.m_217043_().m_188503_(matches.size()));
        }
        matches = new java.util.ArrayList<>();
        for (NpcRaceConfig.Profile profile : NpcRaceConfig.customRaces()) {
            if (profile.planetSpawn != null && !profile.planetSpawn.isBlank()) {
                // Spaces in planetSpawn become underscores before the substring test; for example,
                // "Planet Namek" matches a dimension id containing "planet_namek".
                String tag = profile.planetSpawn.toLowerCase(Locale.ROOT).replace(" ", "_");
                if (dimension.contains(tag)) matches.add(normalizeRace(profile.dragonMineZRace));
            }
        }
        // The built-in name hints match anywhere in the full dimension id, so an id containing
        // "namek" adds namekian.
        if (dimension.contains("vegeta")) matches.add("saiyan");
        if (dimension.contains("namek")) matches.add("namekian");
        if (dimension.contains("frost")) matches.add("frostdemon");
        if (dimension.contains("majin") || dimension.contains("buu")) matches.add("majin");
        if (dimension.contains("bioandroid") || dimension.contains("cell")) matches.add("bioandroid");
        // Removes duplicates while keeping first-seen order, then drops names that resolveDmzRace
        // cannot map to a loaded race.
        matches = new java.util.ArrayList<>(new java.util.LinkedHashSet<>(matches));
        matches.removeIf(race -> !dmzRaceExists(race));
        return matches.isEmpty()
                ? randomRace(villager.m_217043_())
                : matches.get(villager.m_217043_().m_188503_(matches.size()));
    }

    /**
     * Returns the races from enabled rules whose dimension equals this villager's full dimension
     * id, compared trimmed and lowercased, in rule order without duplicates.
     */
    private static java.util.List<String> configuredRacesForDimension(net.minecraft.world.entity.npc.Villager villager) {
        String dimension = villager.m_9236_().m_46472_().m_135782_().toString().toLowerCase(Locale.ROOT);
        java.util.LinkedHashSet<String> out = new java.util.LinkedHashSet<>();
        NpcRaceConfig.Config config = NpcRaceConfig.get();
        if (config.customRacePlanets == null) return java.util.List.copyOf(out);
        for (NpcRaceConfig.DimensionRaceRule rule : config.customRacePlanets) {
            if (rule == null || !rule.enabled || rule.dimension == null || rule.races == null)
                continue;
            if (!dimension.equals(rule.dimension.trim().toLowerCase(Locale.ROOT))) continue;
            for (String raw : rule.races) {
                if (raw == null || raw.isBlank()) continue;
                String path = raw.trim();
                // Strips a namespace prefix at the first colon, so "mod:frost_demon" becomes
                // "frost_demon" and then resolves to "frostdemon". A trailing colon with nothing
                // after it is left in place.
                int colon = path.indexOf(':');
                if (colon >= 0 && colon + 1 < path.length()) path = path.substring(colon + 1);
                String dmzRace = resolveDmzRace(path);
                if (dmzRace != null) out.add(dmzRace);
            }
        }
        return java.util.List.copyOf(out);
    }

    /**
     * Returns the normalized name of the first loaded race that normalizes to the same value and
     * has a race character config. It returns null when there is no such race or when reading the
     * config throws.
     */
    private static String resolveDmzRace(String rawRace) {
        String desired = normalizeRace(rawRace);
        try {
            for (String loadedRace : com.dragonminez.common.config.ConfigManager.getLoadedRaces()) {
                if (normalizeRace(loadedRace).equals(desired)
                        && com.dragonminez.common.config.ConfigManager.getRaceCharacter(loadedRace) != null)
                    return normalizeRace(loadedRace);
            }
            for (String loadedRace : com.dragonminez.common.config.ConfigManager.getAllRaceCharacters().keySet()) {
                if (normalizeRace(loadedRace).equals(desired)
                        && com.dragonminez.common.config.ConfigManager.getRaceCharacter(loadedRace) != null)
                    return normalizeRace(loadedRace);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean dmzRaceExists(String legacyRace) {
        return resolveDmzRace(legacyRace) != null;
    }

    /**
     * Human is always admitted if loaded; any other loaded race needs an enabled profile with
     * spawnIn set.
     */
    private static String naturalOverworldRace(RandomSource random) {
        List<String> races = new java.util.ArrayList<>();
        for (String race : loadedRaces()) {
            NpcRaceConfig.Profile entry = NpcRaceConfig.profile(race);
            if ("human".equals(race) || (entry != null && entry.enabled && entry.spawnIn)) races.add(race);
        }
        return races.get(random.m_188503_(races.size()));
    }

    /**
     * Randomizes cosmetic fields for the given race. The per-race bounds match the clamp ranges in
     * sanitize, for example 13 eye types giving 0..12 for human and saiyan.
     */
    private static void randomizeAppearance(Character character, String race, RandomSource random) {
        race = normalizeRace(race);
        NpcRaceConfig.Profile entry = NpcRaceConfig.profile(race);
        // A preset count below 1 still yields a bound of 1, so the draw cannot fail.
        int hairs = Math.max(1, HairManager.getPresetCount());
        character.setHairId(random.m_188503_(hairs));
        character.setHairColor(randomHex(random));
        character.setEye1Color(randomHex(random));
        character.setEye2Color(randomHex(random));
        // One colour fills all three body slots, so they always match after randomization.
        String skin = randomBodyColor(race, random);
        character.setBodyColor(skin);
        character.setBodyColor2(skin);
        character.setBodyColor3(skin);
        // Races outside these branches keep whatever face and body types they already had; only
        // hair and colours are randomized for them.
        if ("human".equals(race) || "saiyan".equals(race)) {
            character.setEyesType(random.m_188503_(13));
            character.setNoseType(random.m_188503_(6));
            character.setMouthType(random.m_188503_(9));
            character.setBodyType(1 + random.m_188503_(2));
            character.setTattooType(random.m_188503_(4));
        } else if ("namekian".equals(race)) {
            character.setEyesType(random.m_188503_(5));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("majin".equals(race)) {
            character.setEyesType(random.m_188503_(3));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("frostdemon".equals(race)) {
            character.setEyesType(random.m_188503_(7));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("bioandroid".equals(race)) {
            character.setEyesType(random.m_188503_(3));
            character.setNoseType(0);
            character.setMouthType(0);
            character.setBodyType(random.m_188503_(3));
        }
        if (entry != null) {
            if (!entry.hairOn) character.setHairId(-1);
            // The profile's body type is clamped only to 0..4 here; save later runs sanitize, so a
            // namekian given 4 ends up stored as 2.
            character.setBodyType(Math.max(0, Math.min(4, entry.mainBodyTextureOnSpawn)));
        }
        character.setHasSaiyanTail(true);
    }

    /**
     * Each channel is drawn from 0..255 and printed as two uppercase hex digits, so 255, 0 and 16
     * give "#FF0010".
     */
    private static String randomHex(RandomSource random) {
        return String.format("#%02X%02X%02X", random.m_188503_(256), random.m_188503_(256), random.m_188503_(256));
    }

    private static String randomBodyColor(String race, RandomSource random) {
        if ("namekian".equals(race)) {
            String[] palette = {"#72C96B", "#4FAF58", "#8AD66F", "#5BC46B", "#9BE57C"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("majin".equals(race)) {
            String[] palette = {"#F2A2C7", "#D77BAA", "#C96E9C", "#F5B4D0"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("frostdemon".equals(race)) {
            String[] palette = {"#F4F7FF", "#D9E8FF", "#E7D5FF", "#BFD9FF"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("bioandroid".equals(race)) {
            String[] palette = {"#9FD46D", "#7CC65C", "#B2E07E", "#5FAF55"};
            return palette[random.m_188503_(palette.length)];
        }
        // Human, saiyan and every race without its own palette above draw from this list.
        String[] palette = {"#F1C7A5", "#D9A477", "#B9794F", "#8D5A3A", "#F0B58D", "#C98B68"};
        return palette[random.m_188503_(palette.length)];
    }

    /**
     * Loading can write to the villager: a missing character is created and saved, and the tail
     * preference flag is set on first read.
     */
    public static Character get(net.minecraft.world.entity.npc.Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        Character character = new Character();
        if (tag.m_128425_(KEY, 10)) {
            try {
                // If the stored tag cannot be loaded, the character is rebuilt from RACE and
                // GENDER without saving, so the bad tag remains and is retried on the next call.
                character.load(tag.m_128469_(KEY).m_6426_());
            } catch (Throwable ignored) {
                character = createForRace(tag.m_128461_(RACE), tag.m_128461_(GENDER));
            }
        } else {
            // Empty keys default to human and male; saving right away makes later calls take the
            // load path.
            String race = tag.m_128461_(RACE);
            if (race.isEmpty()) race = "human";
            String gender = tag.m_128461_(GENDER);
            if (gender.isEmpty()) gender = "male";
            character = createForRace(race, gender);
            save(villager, character);
        }
        sanitize(character);
        // Forces the tail on only once per villager; after the flag is set, a tail turned off by
        // the player is left alone.
        if (!tag.m_128471_(TAIL_PREFERENCE_SET)) {
            character.setHasSaiyanTail(true);
            tag.m_128379_(TAIL_PREFERENCE_SET, true);
        }
        // The flat form keys are applied after loading, so they override whatever form the
        // serialized character held.
        applyStoredForm(character, tag.m_128461_(ACTIVE_FORM_GROUP), tag.m_128461_(ACTIVE_FORM));
        return character;
    }

    /**
     * Sanitizes before writing, so stored values always sit inside the per-race ranges. RACE and
     * GENDER are copied out for the readers that skip deserializing.
     */
    public static void save(net.minecraft.world.entity.npc.Villager villager, Character character) {
        sanitize(character);
        villager.getPersistentData().m_128365_(KEY, character.save());
        villager.getPersistentData().m_128359_(RACE, character.getRaceName());
        villager.getPersistentData().m_128359_(GENDER, character.getGender());
        // Setting TAIL_PREFERENCE_SET here stops get from forcing the tail back on after any save.
        villager.getPersistentData().m_128379_(CUSTOMIZED, true);
        villager.getPersistentData().m_128379_(TAIL_PREFERENCE_SET, true);
    }

    public static Character createForRace(String raceName, String genderName) {
        Character character = new Character();
        applyRaceDefaults(character, normalizeRace(raceName), genderName);
        sanitize(character);
        return character;
    }

    /**
     * Null or blank input becomes "human". Known aliases collapse, for example " Frost_Demon"
     * becomes "frostdemon", and unknown names pass through lowercased and trimmed.
     */
    public static String normalizeRace(String raceName) {
        if (raceName == null || raceName.isBlank()) return "human";
        String normalized = raceName.toLowerCase().trim();
        return switch (normalized) {
            case "saiyan", "human_saiyan", "half_saiyan" -> "saiyan";
            case "frost_demon", "frostdemon", "arcosian" -> "frostdemon";
            case "bioandroid", "bio_android", "bio-android" -> "bioandroid";
            default -> normalized;
        };
    }

    public static void applyRaceDefaults(Character character, String raceName, String genderName) {
        raceName = normalizeRace(raceName);
        character.setRace(raceName);
        RaceCharacterConfig raceObj = com.dragonminez.common.config.ConfigManager.getRaceCharacter(raceName);
        // Gender is blocked only when the race config explicitly sets hasGender to false; then
        // "female" becomes "male". A missing config allows either gender.
        boolean canGender = raceObj == null || !Boolean.FALSE.equals(raceObj.getHasGender());
        character.setGender(canGender && "female".equalsIgnoreCase(genderName) ? "female" : "male");
        character.setCharacterClass("warrior");

        // Only non-null config defaults are copied, so fields without a default keep the
        // Character's own values.
        if (raceObj != null) {
            if (raceObj.getDefaultBodyType() != null) character.setBodyType(raceObj.getDefaultBodyType());
            if (raceObj.getDefaultHairType() != null) character.setHairId(raceObj.getDefaultHairType());
            if (raceObj.getDefaultEyesType() != null) character.setEyesType(raceObj.getDefaultEyesType());
            if (raceObj.getDefaultNoseType() != null) character.setNoseType(raceObj.getDefaultNoseType());
            if (raceObj.getDefaultMouthType() != null) character.setMouthType(raceObj.getDefaultMouthType());
            if (raceObj.getDefaultTattooType() != null) character.setTattooType(raceObj.getDefaultTattooType());
            if (raceObj.getDefaultBodyColor() != null) character.setBodyColor(raceObj.getDefaultBodyColor());
            if (raceObj.getDefaultBodyColor2() != null) character.setBodyColor2(raceObj.getDefaultBodyColor2());
            if (raceObj.getDefaultBodyColor3() != null) character.setBodyColor3(raceObj.getDefaultBodyColor3());
            if (raceObj.getDefaultHairColor() != null) character.setHairColor(raceObj.getDefaultHairColor());
            if (raceObj.getDefaultEye1Color() != null) character.setEye1Color(raceObj.getDefaultEye1Color());
            if (raceObj.getDefaultEye2Color() != null) character.setEye2Color(raceObj.getDefaultEye2Color());
            if (raceObj.getDefaultAuraColor() != null) character.setAuraColor(raceObj.getDefaultAuraColor());
            if (raceObj.getHasSaiyanTail() != null) character.setHasSaiyanTail(raceObj.getHasSaiyanTail());
            // Only the first configured head bone is used.
            if (raceObj.getHeadBones() != null && raceObj.getHeadBones().length > 0) {
                character.setActiveHeadBone(raceObj.getHeadBones()[0]);
            }
        }

        character.setHasSaiyanTail(true);

        // Human and saiyan body types outside 1..2 reset to 1; others are clamped, so 3 becomes 2
        // and -1 becomes 0.
        if ("human".equals(raceName) || "saiyan".equals(raceName)) {
            if (character.getBodyType() < 1 || character.getBodyType() > 2) character.setBodyType(1);
        } else {
            character.setBodyType(Math.max(0, Math.min(2, character.getBodyType())));
        }
    }

    /**
     * Normalizes the race name and clamps face and body indices to each race's valid range. It
     * then fills blank colours and gender with defaults.
     */
    public static void sanitize(Character character) {
        String raceName = normalizeRace(character.getRaceName());
        if (!raceName.equals(character.getRaceName())) character.setRace(raceName);

        if ("human".equals(raceName) || "saiyan".equals(raceName)) {
            if (character.getBodyType() < 1 || character.getBodyType() > 2) character.setBodyType(1);
            character.setEyesType(clamp(character.getEyesType(), 0, 12));
            character.setNoseType(clamp(character.getNoseType(), 0, 5));
            character.setMouthType(clamp(character.getMouthType(), 0, 8));
        } else if ("namekian".equals(raceName)) {
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 4));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("majin".equals(raceName)) {
            // Female majins get at least hair id 0 and a fixed hair colour; male majins lose their
            // hair.
            if ("female".equals(character.getGender())) {
                if (character.getHairId() < 0) character.setHairId(0);
                character.setHairColor("#FF69B4");
            } else {
                character.setHairId(-1);
            }
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 2));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("frostdemon".equals(raceName)) {
            character.setHairId(-1);
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 6));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("bioandroid".equals(raceName)) {
            character.setHairId(-1);
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 2));
            character.setNoseType(0);
            character.setMouthType(0);
        }

        // The order matters: bodyColor is filled before slots 2 and 3 copy it, and eye1 is filled
        // before eye2 copies it.
        if (character.getGender() == null || character.getGender().isBlank()) character.setGender("male");
        if (character.getBodyColor() == null || character.getBodyColor().isBlank()) character.setBodyColor("#FFFFFF");
        if (character.getBodyColor2() == null || character.getBodyColor2().isBlank()) character.setBodyColor2(character.getBodyColor());
        if (character.getBodyColor3() == null || character.getBodyColor3().isBlank()) character.setBodyColor3(character.getBodyColor());
        if (character.getHairColor() == null || character.getHairColor().isBlank()) character.setHairColor("#222629");
        if (character.getEye1Color() == null || character.getEye1Color().isBlank()) character.setEye1Color("#222629");
        if (character.getEye2Color() == null || character.getEye2Color().isBlank()) character.setEye2Color(character.getEye1Color());
    }

    /**
     * get runs before the keys are removed; with both keys gone, later calls to get clear the form
     * instead of reapplying it.
     */
    public static void clearActiveForm(net.minecraft.world.entity.npc.Villager villager) {
        if (villager == null) return;
        CompoundTag tag = villager.getPersistentData();
        Character character = get(villager);
        character.clearActiveForm();
        save(villager, character);
        tag.m_128473_(ACTIVE_FORM_GROUP);
        tag.m_128473_(ACTIVE_FORM);
    }

    /**
     * Null group or form becomes empty and values are trimmed. Both the character and the flat
     * keys are updated, since get reapplies the flat keys.
     */
    public static void setActiveForm(net.minecraft.world.entity.npc.Villager villager, String group, String form) {
        if (villager == null) return;
        String resolvedGroup = group == null ? "" : group.trim();
        String resolvedForm = form == null ? "" : form.trim();
        Character character = get(villager);
        character.setActiveForm(resolvedGroup, resolvedForm);
        save(villager, character);
        villager.getPersistentData().m_128359_(ACTIVE_FORM_GROUP, resolvedGroup);
        villager.getPersistentData().m_128359_(ACTIVE_FORM, resolvedForm);
    }

    /**
     * Both parts must be non-blank; group "saiyan" with an empty form clears the active form
     * rather than setting half of it.
     */
    public static void applyStoredForm(Character character, String group, String form) {
        if (character == null) return;
        String resolvedGroup = group == null ? "" : group.trim();
        String resolvedForm = form == null ? "" : form.trim();
        if (resolvedGroup.isBlank() || resolvedForm.isBlank()) {
            character.clearActiveForm();
            return;
        }
        character.setActiveForm(resolvedGroup, resolvedForm);
    }

    /**
     * Upper bound first, then lower bound, so with min above max the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
