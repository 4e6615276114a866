/*
 * Loads and caches a JSON config under the Forge config folder and reads per-race profile JSON
 * files from a folder that this config names. get() creates missing files and directories with
 * example content and sets customRaceDir. customRaces and playerGenderRule call it first so they
 * list the right folder. Only the main config is cached: profile files are read from disk again on
 * every lookup, so edits to them apply without a restart. Each lookup compares race ids ignoring
 * case and returns the first match in directory listing order.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/** User editable configuration describing the DragonMineZ races allowed for NPCs. */
public final class NpcRaceConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("villager_replacer");
    private static final Path FILE = ROOT.resolve("npc_races.json");
    /** The profile folder that the config's customRaceFolder names, set when the config is read. */
    private static Path customRaceDir = ROOT.resolve(new Config().customRaceFolder);
    /**
     * Null until the first get(); after that it is returned as-is and never reloaded.
     */
    private static Config cached;
    private NpcRaceConfig() {}

    public static Config get() {
        if (cached != null) return cached;
        // Defaults are cached before any file I/O, so if reading or writing throws, the ignored
        // exception still leaves a usable config, and later calls do not retry.
        cached = new Config();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                Config loaded = GSON.fromJson(Files.readString(FILE), Config.class);
                // Gson yields null for an empty file, in which case the defaults stay.
                if (loaded != null) cached = loaded;
            } else Files.writeString(FILE, GSON.toJson(cached));
            // Resolved from the loaded config, so a changed customRaceFolder takes effect here.
            customRaceDir = ROOT.resolve(cached.customRaceFolder);
            Files.createDirectories(customRaceDir);
            if (cached.customRacePlanets == null) cached.customRacePlanets = new ArrayList<>();
            // A missing or empty planet list is refilled with a disabled example rule and written
            // back, so the file always shows the expected shape.
            if (cached.customRacePlanets.isEmpty()) {
                cached.customRacePlanets.add(DimensionRaceRule.example());
                Files.writeString(FILE, GSON.toJson(cached));
            }
            Path example = customRaceDir.resolve("example_custom_race.json");
            // Written only when absent. The example profile is disabled, so customRaces skips it.
            if (!Files.exists(example)) Files.writeString(example, GSON.toJson(Profile.example()));
        } catch (Exception ignored) { }
        return cached;
    }

    /**
     * Only enabled profiles with a non-blank race are searched; returns null when none match.
     */
    public static Profile profile(String dragonMineZRace) {
        for (Profile profile : customRaces())
            if (profile != null && profile.dragonMineZRace != null
                    && profile.dragonMineZRace.equalsIgnoreCase(dragonMineZRace)) return profile;
        return null;
    }

    public static String playerGenderRule(String dragonMineZRace) {
        // Null or blank races get "both" without touching the disk.
        if (dragonMineZRace == null || dragonMineZRace.isBlank()) return "both";
        get();
        // Unlike customRaces, this scan also accepts disabled profiles. Unreadable files are
        // skipped and the next file is tried.
        try (var paths = Files.list(customRaceDir)) {
            for (Path path : paths.filter(file -> file.getFileName().toString().toLowerCase()
                    .endsWith(".json")).toList()) {
                try {
                    Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                    if (profile != null && profile.dragonMineZRace != null
                            && profile.dragonMineZRace.equalsIgnoreCase(dragonMineZRace))
                        return profile.genderRule();
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
        // Also the result when nothing matches or the folder cannot be listed.
        return "both";
    }

    public static List<Profile> customRaces() {
        get();
        List<Profile> result = new ArrayList<>();
        // Files that fail to parse, are disabled, or have a blank race are silently left out.
        try (var paths = Files.list(customRaceDir)) {
            paths.filter(path -> path.getFileName().toString().toLowerCase().endsWith(".json"))
                    .forEach(path -> {
                        try {
                            Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                            if (profile != null && profile.enabled && profile.dragonMineZRace != null
                                    && !profile.dragonMineZRace.isBlank()) result.add(profile);
                        } catch (Exception ignored) { }
                    });
        } catch (Exception ignored) { }
        return result;
    }

    /** Explicit planet-to-race routing. */
    public static class Config {
        public String customRaceFolder = "dragonminez_CUSTOM_races";
        /**
         * Written as "CustomRacePlanets"; the alternate names are accepted when reading.
         */
        @SerializedName(value = "CustomRacePlanets", alternate = {"customRacePlanets", "DimensionRaces"})
        public List<DimensionRaceRule> customRacePlanets = new ArrayList<>(List.of(DimensionRaceRule.example()));
    }

    public static class DimensionRaceRule {
        @SerializedName(value = "Enabled", alternate = "enabled")
        public boolean enabled = true;
        @SerializedName(value = "Dimension", alternate = {"dimension", "planet"})
        public String dimension = "dmzplus:vegeta";
        @SerializedName(value = "Races", alternate = {"races", "DragonMineZRaces"})
        public List<String> races = new ArrayList<>(List.of("dragonminez:saiyan",
                "dragonminez:Tsufuru"));
        /**
         * The example rule is turned off so it routes nothing until a user enables it.
         */
        public static DimensionRaceRule example() {
            DimensionRaceRule rule = new DimensionRaceRule();
            rule.enabled = false;
            return rule;
        }
    }

    public static class Profile {
        @SerializedName(value = "Race", alternate = "dragonMineZRace")
        public String dragonMineZRace = "your_dmz_race_id";
        @SerializedName(value = "Enabled", alternate = "enabled")
        public boolean enabled = false;
        @SerializedName(value = "SpawnIn", alternate = {"spawnIn", "allowNaturalOverworldSpawn"})
        public boolean spawnIn = false;
        @SerializedName(value = "PlanetSpawn", alternate = {"planetSpawn", "planet"})
        public String planetSpawn = "earth";
        @SerializedName(value = "HairOn", alternate = "hairOn")
        public boolean hairOn = false;
        @SerializedName(value = "ClothesOn", alternate = "clothesOn")
        public boolean clothesOn = false;
        @SerializedName(value = "Gender", alternate = "gender")
        public String gender = "both";
        @SerializedName(value = "BreedingMode", alternate = {"breedingMode", "raceBreeding"})
        public String breedingMode = "gender";
        @SerializedName(value = "BreedingEnabled", alternate = {"breedingEnabled", "allowRaceBreeding"})
        public boolean breedingEnabled = false;
        @SerializedName(value = "MainBodyTextureOnSpawn", alternate = "mainBodyTextureOnSpawn")
        public int mainBodyTextureOnSpawn = 1;
        @SerializedName(value = "Forms", alternate = "forms")
        public List<CustomFormRule> forms = new ArrayList<>();
        /**
         * An empty or null forms list allows every form. Otherwise the first matching rule decides
         * and unlisted forms are refused. For example, with one rule saying group "a", form "b",
         * enabled false, both ("A","B") and ("a","c") return false.
         */
        public boolean allowsForm(String group, String form) {
            if (forms == null || forms.isEmpty()) return true;
            for (CustomFormRule rule : forms)
                if (rule != null && rule.matches(group, form)) return rule.enabled;
            return false;
        }
        /**
         * Normalises the free-text gender to "male", "female" or "both"; null or unknown values
         * give "both".
         */
        public String genderRule() {
            if ("male".equalsIgnoreCase(gender)) return "male";
            if ("female".equalsIgnoreCase(gender)) return "female";
            return "both";
        }
        /**
         * Any value other than "egg" or "magical", including null, falls back to "gender".
         */
        public String breedingMode() {
            if ("egg".equalsIgnoreCase(breedingMode)) return "egg";
            if ("magical".equalsIgnoreCase(breedingMode)) return "magical";
            return "gender";
        }
        public static Profile example() {
            Profile example = new Profile();
            CustomFormRule form = new CustomFormRule();
            form.group = "example_group";
            form.form = "example_form";
            form.enabled = true;
            form.cost = -1;
            example.forms.add(form);
            return example;
        }
    }

    public static class CustomFormRule {
        @SerializedName(value = "Group", alternate = "group")
        public String group = "example_group";
        @SerializedName(value = "Form", alternate = "form")
        public String form = "example_form";
        @SerializedName(value = "Enabled", alternate = "enabled")
        public boolean enabled = true;
        @SerializedName(value = "Cost", alternate = "cost")
        public int cost = -1;
        /**
         * Case-insensitive on both parts; a rule with a null group or form never matches.
         */
        public boolean matches(String group, String form) {
            return this.group != null && this.form != null
                    && this.group.equalsIgnoreCase(group) && this.form.equalsIgnoreCase(form);
        }
    }
}
