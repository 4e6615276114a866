/*
 * Holds the AI chat settings, which Gson reads from and writes to a JSON file in the config
 * directory. get() returns one shared instance. It reloads that instance whenever the file's
 * modification time differs from the time recorded at the last load. load() creates the file with
 * defaults when it is missing or holds no object, and rewrites older files after migrating their
 * version.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcDialogueConfig {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
  private static volatile NpcDialogueConfig instance;
  /**
   * Holds the file time seen by the last successful load. It is compared against the current time
   * on every get().
   */
  private static volatile long lastModified;

  public int configVersion = 4;
  public boolean enabled = true;
  public boolean autoStartOllama = true;
  public String provider = "ollama";
  public String endpoint = "http://127.0.0.1:11434/api/chat";
  public String model = "llama3.2:3b";
  public String apiKey = "";
  public int timeoutSeconds = 25;
  public int memoryMessages = 12;

  public static NpcDialogueConfig get() {
    try {
      // A missing file reads as -1. Since that never matches a stored time, the next call
      // recreates the defaults.
      long modified = Files.exists(FILE) ? Files.getLastModifiedTime(FILE).toMillis() : -1L;
      if (instance != null && modified != lastModified) synchronized (NpcDialogueConfig.class) {
        instance = load();
      }
    } catch (Exception ignored) {}
    // Double-checked so concurrent first calls load only once.
    if (instance == null) synchronized (NpcDialogueConfig.class) {
      if (instance == null) instance = load();
    }
    return instance;
  }

  private static NpcDialogueConfig load() {
    try {
      Files.createDirectories(FILE.getParent());
      if (Files.exists(FILE)) {
        NpcDialogueConfig value = GSON.fromJson(Files.readString(FILE), NpcDialogueConfig.class);
        if (value != null) {
          // Migrate older config files to the current version
          if (value.configVersion < 4) {
            if (value.configVersion < 3 && "ollama".equalsIgnoreCase(value.provider)) value.enabled = true;
            value.configVersion = 4;
            value.autoStartOllama = true;
            // After rewriting, the timestamp read next matches the migrated file, so it is not
            // reloaded again.
            Files.writeString(FILE, GSON.toJson(value));
          }
          lastModified = Files.getLastModifiedTime(FILE).toMillis();
          return value;
        }
      }
      NpcDialogueConfig defaults = new NpcDialogueConfig();
      Files.writeString(FILE, GSON.toJson(defaults));
      lastModified = Files.getLastModifiedTime(FILE).toMillis();
      return defaults;
    } catch (Exception ignored) {
      return new NpcDialogueConfig();
    }
  }

  private NpcDialogueConfig() {}
}
