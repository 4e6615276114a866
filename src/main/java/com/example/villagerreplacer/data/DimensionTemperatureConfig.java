/*
 * Maps dimension ids to one of five temperature labels read from a JSON file in the config
 * directory. temperature() calls the synchronized load() on every lookup and then reads the shared
 * static map with a normalized id, returning null for unlisted dimensions. load() writes a default
 * file when none exists and re-parses the file only when its modification time changes. Every
 * entry passes through put(), which validates and normalizes it. The Dimensions section may be an
 * object of id to value, an object of id to {Temp}, or an array of {Dimension, Temp} objects.
 */
package com.example.villagerreplacer.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class DimensionTemperatureConfig {
  private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer")
      .resolve("dimension_temperatures.json");
  private static final Map<String, String> TEMPERATURES = new HashMap<>();
  /**
   * Starts below any real file time, so the first call always parses.
   */
  private static long lastModified = Long.MIN_VALUE;

  private DimensionTemperatureConfig() {}

  public static String temperature(String dimension) {
    load();
    return TEMPERATURES.get(normalizeDimension(dimension));
  }

  private static synchronized void load() {
    try {
      if (!Files.exists(FILE)) writeDefault();
      long modified = Files.getLastModifiedTime(FILE).toMillis();
      if (modified == lastModified) return;
      lastModified = modified;
      // The map is cleared first so entries removed from the file disappear. A parse failure after
      // this point leaves only the entries put so far.
      TEMPERATURES.clear();
      var root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
      var dimensions = root.get("Dimensions");
      // The lowercase section name is read only when the capitalized one is absent.
      if (dimensions == null) dimensions = root.get("dimensions");
      if (dimensions != null && dimensions.isJsonObject()) readMap(dimensions.getAsJsonObject());
      if (dimensions != null && dimensions.isJsonArray()) {
        dimensions.getAsJsonArray().forEach(entry -> {
          if (!entry.isJsonObject()) return;
          var object = entry.getAsJsonObject();
          String id = text(object, "Dimension", "DIMENSION", "dimension");
          String temp = text(object, "Temp", "TEMP", "temp");
          put(id, temp);
        });
      }
    } catch (Exception ignored) {
      TEMPERATURES.put("dragonminez:otherworld", "WARM");
      TEMPERATURES.put("dmzplus:heaven", "WARM");
    }
  }

  private static void readMap(JsonObject map) {
    for (Map.Entry<String, com.google.gson.JsonElement> entry : map.entrySet()) {
      if (entry.getValue().isJsonPrimitive()) put(entry.getKey(), entry.getValue().getAsString());
      else if (entry.getValue().isJsonObject()) put(entry.getKey(),
          text(entry.getValue().getAsJsonObject(), "Temp", "TEMP", "temp"));
    }
  }

  private static void put(String dimension, String temperature) {
    if (dimension == null || dimension.isBlank() || temperature == null || temperature.isBlank()) return;
    String value = temperature.trim().toUpperCase(Locale.ROOT);
    // COOL is accepted as an alias and stored as COLD.
    if (value.equals("COOL")) value = "COLD";
    // Any other label is dropped silently, leaving the dimension unmapped.
    if (!Set.of("ICY", "COLD", "NEUTRAL", "WARM", "HOT").contains(value)) return;
    TEMPERATURES.put(normalizeDimension(dimension), value);
  }

  private static String normalizeDimension(String value) {
    // Lower-cases, turns backslashes into colons and strips spaces, so " My Mod\\Dim " becomes
    // "mymod:dim". A null id becomes "".
    return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('\\', ':').replace(" ", "");
  }

  /**
   * Returns the first key holding a primitive. When none matches it returns "", which put()
   * rejects as blank.
   */
  private static String text(JsonObject object, String... keys) {
    for (String key : keys) {
      if (object.has(key) && object.get(key).isJsonPrimitive()) return object.get(key).getAsString();
    }
    return "";
  }

  private static void writeDefault() throws Exception {
    Files.createDirectories(FILE.getParent());
    var root = new JsonObject();
    root.addProperty("README", "Set a dimension to ICY, COLD, NEUTRAL, WARM, or HOT. Unknown dimensions are ignored.");
    var dimensions = new JsonObject();
    // The mixed-case values become WARM once put() upper-cases them.
    dimensions.addProperty("dragonminez:otherworld", "Warm");
    dimensions.addProperty("dmzplus:heaven", "Warm");
    dimensions.addProperty("dmzplus:yardratt", "Warm");
    root.add("Dimensions", dimensions);
    Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
  }
}
