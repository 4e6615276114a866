// Stand-in for DragonMineZ: the races, the six built-in ones plus any config/dragonminez/races/<race>/character.json.
package com.dragonminez.common.config;

import com.google.gson.Gson;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ConfigManager {
    private static Map<String, RaceCharacterConfig> races;

    private ConfigManager() {}

    public static List<String> getLoadedRaces() { return new ArrayList<>(races().keySet()); }

    public static RaceCharacterConfig getRaceCharacter(String race) {
        return race == null ? null : races().get(race.toLowerCase(Locale.ROOT).trim());
    }

    public static Map<String, RaceCharacterConfig> getAllRaceCharacters() { return races(); }

    private static synchronized Map<String, RaceCharacterConfig> races() {
        if (races != null) return races;
        races = new LinkedHashMap<>();
        for (String race : new String[]{"human", "saiyan", "namekian", "frostdemon", "bioandroid", "majin"}) {
            RaceCharacterConfig config = new RaceCharacterConfig();
            config.hasGender = !race.equals("namekian");
            races.put(race, config);
        }
        Path dir = FMLPaths.CONFIGDIR.get().resolve("dragonminez").resolve("races");
        if (Files.isDirectory(dir)) try (Stream<Path> list = Files.list(dir)) {
            for (Path raceDir : list.sorted().toList()) {
                Path file = raceDir.resolve("character.json");
                if (Files.isRegularFile(file))
                    races.put(raceDir.getFileName().toString().toLowerCase(Locale.ROOT), new Gson().fromJson(Files.readString(file), RaceCharacterConfig.class));
            }
        } catch (Exception ignored) { }
        return races;
    }
}
