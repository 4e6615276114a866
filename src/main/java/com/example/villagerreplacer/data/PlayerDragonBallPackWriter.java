/*
 * Builds four JSON documents from the caller's arguments and the player's NamekDragonBallSet tag,
 * then writes them under the working directory's dragonballs folder in a per-player folder. The
 * documents point at each other by id: the ballset names its assets entry, the dragon names the
 * ballset, and the wish list names the dragon. The ids built here must therefore stay in step.
 * Each call replaces the player's earlier pack.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Writes a player's created dragon-ball set as a pack for the Dragon Ball mod, beside the Raga
 * pack: <working dir>/dragonballs/player_<uuid>/{definitions,assets}. The rest of the set comes
 * from the player's NamekDragonBallSet tag.
 */
public final class PlayerDragonBallPackWriter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // The wish list words the creation screen offers, as the player-revival dragons grant them.
    private static final Map<String, String> WISHES = new LinkedHashMap<>();

    static {
        // Each value is JSON text that is parsed again on every write, so every write gets fresh
        // elements. A malformed entry here shows up as a parse error thrown out of write. %player%
        // is written out unchanged.
        WISHES.put("revive", "{\"type\":\"command\",\"commands\":[\"raga beginrevive %player%\"],\"description\":\"Revive any named living NPC or player waiting in Heaven or Otherworld.\",\"name\":\"Revive NPC or Player\"}");
        WISHES.put("stats", "{\"type\":\"command\",\"commands\":[\"raga grantstats %player%\"],\"description\":\"Increase your core stats.\",\"name\":\"Grant Stats\"}");
        WISHES.put("tp", "{\"type\":\"tps\",\"amount\":5000,\"description\":\"Receive training points.\",\"name\":\"Training Points\"}");
        WISHES.put("race", "{\"type\":\"recustomize\",\"description\":\"Change race without deleting current stats.\",\"name\":\"Change Race\"}");
        WISHES.put("form", "{\"type\":\"command\",\"commands\":[\"data modify entity %player% ForgeData.RagaFormWish set value 1b\"],\"description\":\"Unlock a selected form.\",\"name\":\"Unlock Form\"}");
    }

    private PlayerDragonBallPackWriter() {
    }

    public static void write(ServerPlayer player, String setName, int count, int scale, String dimension) {
        CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
        // The folder name and every id come from this value: the UUID's 32 hex digits with the
        // dashes removed, prefixed with player_.
        String id = "player_" + player.m_20148_().toString().replace("-", "");
        // A DragonType containing porunga in any letter case picks porunga, and anything else, a
        // blank value included, gives shenron. The choice names both the dragon entity and its
        // wish screen.
        String dragon = set.m_128461_("DragonType").toLowerCase(Locale.ROOT).contains("porunga") ? "porunga" : "shenron";
        // The empty path made absolute is the process working directory, so the pack folder is
        // resolved from wherever the server was started.
        Path root = Paths.get("").toAbsolutePath().normalize().resolve("dragonballs").resolve(id);

        JsonObject ballset = new JsonObject();
        ballset.addProperty("id", id);
        ballset.addProperty("display_name", setName);
        ballset.add("dimensions", array(dimension));
        ballset.addProperty("copies", 0);
        ballset.addProperty("scale", scale);
        ballset.addProperty("asset_definition", id + "_ballset");
        // For count 10, keys 1 to 7 get blocks 1 to 7, then 8, 9 and 10 get blocks 1, 2 and 3. A
        // count of 0 or less leaves the object empty.
        JsonObject blocks = new JsonObject();
        // Numbers above 7 reuse the seven ball blocks in turn, as the placed set does.
        for (int i = 1; i <= count; i++)
            blocks.addProperty(Integer.toString(i), "villager_replacer:player_dragon_ball_" + (Math.floorMod(i - 1, 7) + 1));
        ballset.add("blocks", blocks);

        JsonObject definition = new JsonObject();
        definition.addProperty("id", id + "_dragon");
        definition.addProperty("entity_registry_name", dragon);
        definition.add("dimensions", array(dimension));
        definition.addProperty("ball_set", id);
        definition.addProperty("wish_screen_id", dragon);
        // Clamps the stored count into 1..7: zero or a negative value gives 1, and 12 gives 7.
        definition.addProperty("wish_count", Math.max(1, Math.min(7, set.m_128451_("WishCount"))));
        definition.addProperty("color", set.m_128461_("DragonColor"));
        definition.addProperty("asset_definition", "player_revival_" + dragon + "_assets");

        JsonObject wishes = new JsonObject();
        wishes.addProperty("dragon", id + "_dragon");
        JsonArray chosen = new JsonArray();
        // Lower-casing the stored text makes the match ignore case. Matching is by substring, and
        // results follow the map's insertion order rather than the player's order, so "form
        // revive" yields revive then form.
        String list = set.m_128461_("Wishes").toLowerCase(Locale.ROOT);
        // Words not on the list are skipped; a list naming none gets every wish.
        WISHES.forEach((word, wish) -> { if (list.contains(word)) chosen.add(JsonParser.parseString(wish)); });
        if (chosen.isEmpty()) WISHES.values().forEach(wish -> chosen.add(JsonParser.parseString(wish)));
        wishes.add("wishes", chosen);

        JsonObject assets = new JsonObject();
        assets.addProperty("id", id + "_ballset");
        assets.addProperty("star_color", set.m_128461_("StarColor"));
        assets.addProperty("inventory_texture_format", "villager_replacer:item/player_dragon_ball_%d");

        // ballset.json is written twice, once under definitions and once under assets. Each write
        // replaces the whole file.
        writeManaged(root.resolve("definitions").resolve("ballset.json"), GSON.toJson(ballset));
        writeManaged(root.resolve("definitions").resolve("dragon.json"), GSON.toJson(definition));
        writeManaged(root.resolve("definitions").resolve("wishes.json"), GSON.toJson(wishes));
        writeManaged(root.resolve("assets").resolve("ballset.json"), GSON.toJson(assets));
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    // Overwrites the file each time, so a new set replaces the player's old pack.
    private static void writeManaged(Path file, String content) {
        try {
            // Creates the player folder and its definitions or assets subfolder on the first
            // write, and later calls find them already present.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
