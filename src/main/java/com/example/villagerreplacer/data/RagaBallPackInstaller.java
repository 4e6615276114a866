/*
 * Writes a fixed set of JSON definition and asset files, plus a README, into a
 * dragonballs/raga_balls folder under the process working directory. Each file's content is a
 * text-block constant, and ensureInstalled resolves the folder once, then hands each path and
 * constant to one of two writers. writeManaged rewrites its file on every call, so edits made on
 * disk to those files do not survive the next call, while writeIfMissing creates the README only
 * when it is absent. Several constants point at each other through id strings, so those ids must
 * be changed together. IO failures are swallowed per file, and nothing reports them to the caller.
 */
package com.example.villagerreplacer.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Static-only holder: the private constructor at the end blocks instances, and ensureInstalled is
 * the single public entry point.
 */
public final class RagaBallPackInstaller {
    /**
     * Its id "raga" is the "ball_set" value used by every dragon constant below, and its
     * "asset_definition" must equal the id in ASSETS, so both sides of each link have to be
     * renamed together.
     */
    private static final String BALLSET = """
{
  "id": "raga",
  "display_name": "Raga Ball",
  "dimensions": ["minecraft:overworld", "dmzsuper:planet_surface"],
  "copies": 0,
  "spawn_range": 80,
  "summon_radius": 5,
  "asset_definition": "raga_ballset",
  "blocks": {
    "1": "raga_ball_1",
    "2": "raga_ball_2",
    "3": "raga_ball_3"
  }
}
""";

    /**
     * Asset definition for the ball set, written to assets/ballset.json. Its id matches BALLSET's
     * asset_definition, and its paths and prefix strings are written out verbatim.
     */
    private static final String ASSETS = """
{
  "id": "raga_ballset",
  "flat_texture_prefix": "villager_replacer:block/custom/raga_ball_",
  "inventory_texture_format": "villager_replacer:item/raga_ball_%d",
  "geo_model": "villager_replacer:geo/block/raga_ball_player.geo.json",
  "animation": "villager_replacer:animations/block/raga_ball_hover.animation.json",
  "geo_texture_prefix": "villager_replacer:textures/block/custom/raga_ball_"
}
""";


    /**
     * Plain-text notes for whoever opens the folder. Unlike the JSON constants, it goes through
     * writeIfMissing, so an existing README, edited or not, is kept.
     */
    private static final String README = """
Raga Balls - installed by Villager Replacer

This pack registers the seven Raga Balls with DragonMineZ so they appear in
the DMZ Blocks menu and in the external dragonballs system. Their actual
spawning is controlled by Villager Replacer: land only, one per planet.

The first launch creates these files. Restart Minecraft once after the
folder first appears so DragonMineZ can register the external ball set.
""";

    /**
     * Dragon tied to the "raga" ball set. Its id is the "dragon" value in WISHES, and its
     * asset_definition is DRAGON_ASSETS's id. Its wish_count of 25 equals the 25 entries listed in
     * WISHES.
     */
    private static final String DRAGON = """
{
  "id": "raga_dragon",
  "entity_registry_name": "raga_dragon",
  "entity_width": 1.2,
  "entity_height": 2.2,
  "dimensions": ["minecraft:overworld", "dmzsuper:planet_surface"],
  "ball_set": "raga",
  "wish_screen_id": "raga_dragon",
  "wish_count": 25,
  "asset_definition": "raga_divine_shenron"
}
""";

    /**
     * Uses a model and texture from the villager_replacer namespace but an animation path from the
     * dragonminez namespace.
     */
    private static final String DRAGON_ASSETS = """
{
  "id": "raga_divine_shenron",
  "renderer_type": "default",
  "model": "villager_replacer:geo/entity/raga_super_shenron.geo.json",
  "texture": "villager_replacer:textures/entity/raga_super_shenron.png",
  "animation": "dragonminez:animations/entity/dragon/shenron.animation.json"
}
""";

    /**
     * Wish list bound to raga_dragon by its "dragon" field. Command wishes carry a %player% token
     * inside the command text. Some names and descriptions are dotted keys such as
     * wish.raga.stats.name, while others are plain English.
     */
    private static final String WISHES = """
{
  "dragon": "raga_dragon",
  "wishes": [
    {"type":"command","commands":["raga beginrevive %player%"],"description":"Revive any named living NPC or player waiting in Heaven or Otherworld.","name":"Revive NPC or Player"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"wish.raga.stats.desc","name":"wish.raga.stats.name"},
    {"type":"tps","amount":50000,"description":"wish.raga.tps.desc","name":"wish.raga.tps.name"},
    {"type":"recustomize","description":"wish.raga.race.desc","name":"wish.raga.race.name"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaFormWish set value 1b"],"description":"wish.raga.form.desc","name":"wish.raga.form.name"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaKillWish set value 1b"],"description":"wish.raga.kill.desc","name":"wish.raga.kill.name"},
    {"type":"command","commands":["raga grantnamekpower %player%"],"description":"Grant a named non-Namekian the power to create Dragon Balls.","name":"Grant Namekian Power"},
    {"type":"command","commands":["raga grantblood %player%"],"description":"Receive an extremely rare Bottle of Namekian Blood.","name":"Bottle of Namekian Blood"},
    {"type":"command","commands":["raga grantdivinepower %player%"],"description":"Grant Divine Namekian Power required to create Godlike Dragon Balls.","name":"Divine Namekian Power"},
    {"type":"item","itemId":"dragonminez:senzu_bean","count":32,"description":"Receive a large supply of Senzu Beans.","name":"Senzu Beans"},
    {"type":"item","itemId":"dragonminez:power_pole","count":1,"description":"Receive the legendary Power Pole.","name":"Power Pole"},
    {"type":"item","itemId":"dragonminez:might_tree_fruit","count":16,"description":"Receive fruit from the Tree of Might.","name":"Tree of Might Fruit"},
    {"type":"item","itemId":"dragonminez:t2_radar_cpu","count":4,"description":"Receive advanced radar components.","name":"Radar CPUs"},
    {"type":"item","itemId":"dragonminez:saiyan_ship","count":1,"description":"Receive a Saiyan space pod.","name":"Saiyan Ship"},
    {"type":"item","itemId":"dragonminez:brave_sword","count":1,"description":"Receive the Brave Sword.","name":"Brave Sword"},
    {"type":"passivereset","description":"Reset your racial passive choice.","name":"Reset Racial Passive"},
    {"type":"relocatestats","description":"Redistribute your trained attributes.","name":"Relocate Stats"},
    {"type":"changedifficulty","description":"Change your saga difficulty.","name":"Change Difficulty"},
    {"type":"resetstory","description":"Reset your story progress.","name":"Reset Story"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:kikono_shard","count":64},{"itemType":"item","itemId":"minecraft:iron_ingot","count":128}],"description":"Receive rare crafting materials.","name":"Rare Materials"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:strongest_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:strongest_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:strongest_armor_boots","count":1}],"description":"Receive the Strongest Armor set.","name":"Strongest Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:invencible_armor_helmet","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_boots","count":1}],"description":"Receive the Invincible Armor set.","name":"Invincible Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_helmet","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_boots","count":1}],"description":"Receive the blue Invincible Armor set.","name":"Blue Invincible Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:pothala_left","count":1},{"itemType":"item","itemId":"dragonminez:pothala_right","count":1}],"description":"Receive a yellow Pothala pair.","name":"Yellow Pothala"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:green_pothala_left","count":1},{"itemType":"item","itemId":"dragonminez:green_pothala_right","count":1}],"description":"Receive a green Pothala pair.","name":"Green Pothala"}
  ]
}
""";
    /**
     * Second dragon on the same "raga" ball set, listing four dimensions against the two in
     * DRAGON. Its wish_count of 4 matches the four entries in WHITE_WISHES, whose dragon field
     * names this id.
     */
    private static final String WHITE_DRAGON = """
{
  "id": "white_shenron",
  "entity_registry_name": "white_shenron",
  "entity_width": 1.2,
  "entity_height": 2.2,
  "dimensions": ["minecraft:overworld", "minecraft:the_nether", "minecraft:the_end", "dmzsuper:planet_surface"],
  "ball_set": "raga",
  "wish_screen_id": "shenron",
  "wish_count": 4,
  "asset_definition": "stable_white_shenron"
}
""";

    /**
     * Shares DRAGON_ASSETS's model and animation paths and differs only in its id and texture.
     */
    private static final String WHITE_ASSETS = """
{
  "id": "stable_white_shenron",
  "renderer_type": "default",
  "model": "villager_replacer:geo/entity/raga_super_shenron.geo.json",
  "texture": "villager_replacer:textures/entity/white_shenron.png",
  "animation": "dragonminez:animations/entity/dragon/shenron.animation.json"
}
""";

    /**
     * A shorter list: the same revive command, 5000 training points against 50000 in WISHES, the
     * stats command and a recustomize entry.
     */
    private static final String WHITE_WISHES = """
{
  "dragon": "white_shenron",
  "wishes": [
    {"type":"command","commands":["raga beginrevive %player%"],"description":"Revive any named living NPC or player waiting in Heaven or Otherworld.","name":"Revive NPC or Player"},
    {"type":"tps","amount":5000,"description":"A stable training-point wish.","name":"Training Points"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"A reduced stable power wish.","name":"Grant Stats"},
    {"type":"recustomize","description":"Change race without deleting current stats.","name":"Change Race"}
  ]
}
""";

    /**
     * Has no "dimensions" key, unlike DRAGON and WHITE_DRAGON. Its wish_count of 5 matches the
     * five entries of PLAYER_REVIVAL_WISHES once that template's token is filled with this id.
     */
    private static final String PLAYER_SHENRON = """
{
  "id":"player_revival_shenron", "entity_registry_name":"player_revival_shenron",
  "entity_width":1.2, "entity_height":2.2, "ball_set":"raga",
  "wish_screen_id":"shenron", "wish_count":5,
  "asset_definition":"player_revival_shenron_assets"
}
""";

    /**
     * Mirrors PLAYER_SHENRON, differing only in its ids and its wish_screen_id of "porunga". Both
     * dragons draw their wishes from the same template.
     */
    private static final String PLAYER_PORUNGA = """
{
  "id":"player_revival_porunga", "entity_registry_name":"player_revival_porunga",
  "entity_width":1.2, "entity_height":2.2, "ball_set":"raga",
  "wish_screen_id":"porunga", "wish_count":5,
  "asset_definition":"player_revival_porunga_assets"
}
""";

    /**
     * Unlike the mod's own dragon assets above, the model, texture and animation here all point
     * into the dragonminez namespace.
     */
    private static final String PLAYER_SHENRON_ASSETS = """
{"id":"player_revival_shenron_assets","renderer_type":"default",
 "model":"dragonminez:geo/entity/dragon/shenron.geo.json",
 "texture":"dragonminez:textures/entity/dragon/shenron.png",
 "animation":"dragonminez:animations/entity/dragon/shenron.animation.json"}
""";

    private static final String PLAYER_PORUNGA_ASSETS = """
{"id":"player_revival_porunga_assets","renderer_type":"default",
 "model":"dragonminez:geo/entity/dragon/porunga.geo.json",
 "texture":"dragonminez:textures/entity/dragon/porunga.png",
 "animation":"dragonminez:animations/entity/dragon/porunga.animation.json"}
""";

    /**
     * Template whose __DRAGON_ID__ token ensureInstalled replaces with a dragon id, producing one
     * five-wish file per player-revival dragon from this single text.
     */
    private static final String PLAYER_REVIVAL_WISHES = """
{
  "dragon":"__DRAGON_ID__",
  "wishes":[
    {"type":"command","commands":["raga beginrevive %player%"],"description":"Revive any named living NPC or player waiting in Heaven or Otherworld.","name":"Revive NPC or Player"},
    {"type":"tps","amount":5000,"description":"Receive training points.","name":"Training Points"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"Increase your core stats.","name":"Grant Stats"},
    {"type":"recustomize","description":"Change race without deleting current stats.","name":"Change Race"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaFormWish set value 1b"],"description":"Unlock a selected form.","name":"Unlock Form"}
  ]
}
""";

    /**
     * One-entry template filled with the ids "shenron" and "porunga", which none of these
     * constants declares as an "id". The resulting files carry only the revive command under those
     * ids.
     */
    private static final String BUILTIN_REVIVAL_WISHES = """
{
  "dragon":"__DRAGON_ID__",
  "wishes":[
    {"type":"command","commands":["raga beginrevive %player%"],"description":"Revive any named living NPC or player waiting in Heaven or Otherworld.","name":"Revive NPC or Player"}
  ]
}
""";

    /**
     * Performs sixteen writeManaged calls and then the README write. Each write catches its own
     * IOException, so a failure on one path does not stop the later ones.
     */
    public static void ensureInstalled() {
        // Paths.get("") is the process working directory. For example, with a working directory of
        // /srv/game the root becomes /srv/game/dragonballs/raga_balls, and the JSON files go into
        // its definitions and assets subfolders.
        Path root = Paths.get("").toAbsolutePath().normalize()
                .resolve("dragonballs").resolve("raga_balls");
        writeManaged(root.resolve("definitions").resolve("ballset.json"), BALLSET);
        writeManaged(root.resolve("definitions").resolve("dragon.json"), DRAGON);
        writeManaged(root.resolve("definitions").resolve("wishes.json"), WISHES);
        writeManaged(root.resolve("assets").resolve("dragon.json"), DRAGON_ASSETS);
        writeManaged(root.resolve("assets").resolve("ballset.json"), ASSETS);
        writeManaged(root.resolve("definitions").resolve("white_dragon.json"), WHITE_DRAGON);
        writeManaged(root.resolve("definitions").resolve("white_wishes.json"), WHITE_WISHES);
        writeManaged(root.resolve("assets").resolve("white_dragon.json"), WHITE_ASSETS);
        writeManaged(root.resolve("definitions").resolve("player_revival_shenron.json"), PLAYER_SHENRON);
        writeManaged(root.resolve("definitions").resolve("player_revival_porunga.json"), PLAYER_PORUNGA);
        // String.replace swaps every occurrence of the token, so this call yields a wishes file
        // whose "dragon" field is player_revival_shenron. The porunga call below does the same
        // with its own id.
        writeManaged(root.resolve("definitions").resolve("player_revival_shenron_wishes.json"),
                PLAYER_REVIVAL_WISHES.replace("__DRAGON_ID__", "player_revival_shenron"));
        writeManaged(root.resolve("definitions").resolve("player_revival_porunga_wishes.json"),
                PLAYER_REVIVAL_WISHES.replace("__DRAGON_ID__", "player_revival_porunga"));
        // Same substitution on the one-entry template, giving shenron_custom_wishes.json with the
        // dragon value "shenron", and porunga_custom_wishes.json below.
        writeManaged(root.resolve("definitions").resolve("shenron_custom_wishes.json"),
                BUILTIN_REVIVAL_WISHES.replace("__DRAGON_ID__", "shenron"));
        writeManaged(root.resolve("definitions").resolve("porunga_custom_wishes.json"),
                BUILTIN_REVIVAL_WISHES.replace("__DRAGON_ID__", "porunga"));
        writeManaged(root.resolve("assets").resolve("player_revival_shenron.json"), PLAYER_SHENRON_ASSETS);
        writeManaged(root.resolve("assets").resolve("player_revival_porunga.json"), PLAYER_PORUNGA_ASSETS);
        // The README is written last and is the only file that goes through writeIfMissing.
        writeIfMissing(root.resolve("README.txt"), README);
    }

    // Writes the file only on first install; an existing file is left untouched.
    private static void writeIfMissing(Path file, String content) {
        try {
            // createDirectories also succeeds when the folder already exists, so no separate
            // existence check is needed before it.
            Files.createDirectories(file.getParent());
            // Files.notExists returns false both when the file exists and when its status cannot
            // be determined, and in either case nothing is written.
            if (Files.notExists(file)) {
                Files.writeString(file, content, StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
        }
    }

    // Overwrites the file on every call so the pack always matches this version.
    private static void writeManaged(Path file, String content) {
        try {
            // The parent is created first because writeString does not create missing directories.
            Files.createDirectories(file.getParent());
            // With its default options, writeString creates the file or truncates an existing one
            // before writing, so shorter content leaves no tail of the old text.
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Private, so the class cannot be instantiated; every member is static.
     */
    private RagaBallPackInstaller() {
    }
}
