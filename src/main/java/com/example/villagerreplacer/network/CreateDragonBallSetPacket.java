/*
 * Handles a client request to create and scatter a player's personal Dragon Ball set. encode and
 * decode move eleven fields in one fixed order. handle queues create to run later. create rejects
 * the request, with a message, unless the creator's race or grants, the ball type, the dimension,
 * the ki skills, the saga progress, any existing set, the dimension's occupancy and the player's
 * ENE and TP all pass. It then builds a config tag and finds a surface spot for every ball before
 * it consumes stats. After that it stores the config, places the blocks with tagged data and sends
 * scale packets.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.quest.Quest;
import com.dragonminez.common.quest.QuestRegistry;
import com.dragonminez.common.quest.Saga;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Stats;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.data.PlayerDragonBallPackWriter;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Every component arrives unchecked from the client, so create clamps the numbers, and clean
 * filters the strings before they are stored.
 */
public record CreateDragonBallSetPacket(int count, int scale, String ballType, int wishes, String wishList,
                                        String starColor, String dragonColor, String setName,
                                        String drainEffect, String effect, String dragonType) {

	/**
	 * The write order and the per-string caps (24, 512, 8, 8, 40, 24, 24, 32) must match decode
	 * exactly, or every later field is read from the wrong bytes.
	 */
	public static void encode(CreateDragonBallSetPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.count);
		buf.m_130130_(msg.scale);
		buf.m_130072_(msg.ballType, 24);
		buf.m_130130_(msg.wishes);
		buf.m_130072_(msg.wishList, 512);
		buf.m_130072_(msg.starColor, 8);
		buf.m_130072_(msg.dragonColor, 8);
		buf.m_130072_(msg.setName, 40);
		buf.m_130072_(msg.drainEffect, 24);
		buf.m_130072_(msg.effect, 24);
		buf.m_130072_(msg.dragonType, 32);
	}

	/**
	 * Java evaluates constructor arguments left to right, so the reads happen in the same order
	 * that encode wrote the fields.
	 */
	public static CreateDragonBallSetPacket decode(FriendlyByteBuf buf) {
		return new CreateDragonBallSetPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(24), buf.m_130242_(),
				buf.m_130136_(512), buf.m_130136_(8), buf.m_130136_(8), buf.m_130136_(40),
				buf.m_130136_(24), buf.m_130136_(24), buf.m_130136_(32));
	}

	/**
	 * The packet is marked handled at once, while create runs later from the queued task; create
	 * also covers a null sender.
	 */
	public static void handle(CreateDragonBallSetPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		c.enqueueWork(() -> create(c.getSender(), msg));
		c.setPacketHandled(true);
	}

	/**
	 * Every check returns before any stats or player data change, and all ball positions are found
	 * before ENE and TP are consumed, so a failed search leaves the player as they were.
	 */
	private static void create(ServerPlayer player, CreateDragonBallSetPacket msg) {
		if (player == null) return;
		player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
			String race = VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName());
			boolean naturalNamek = race.contains("namek");
			boolean grantedNamek = player.getPersistentData().m_128471_("GrantedNamekianDragonBallPower")
					|| player.getPersistentData().m_128471_("GrantedNamekianBlood");
			if (!naturalNamek && !grantedNamek) {
				player.m_5661_(Component.m_237113_("Only Namekians, players with Namekian blood, or players granted Namekian power can create Dragon Balls."), true);
				return;
			}
			// A granted non-Namekian is always stable; a natural Namekian who asks for "stable" is
			// refused just below. For example, naturalNamek true and ballType "Stable" gives
			// stable true, and the request stops.
			boolean stable = (!naturalNamek && grantedNamek) || "stable".equalsIgnoreCase(msg.ballType);
			if (naturalNamek && stable) {
				player.m_5661_(Component.m_237113_("White Shenron is stable only for granted non-Namekian creators."), true);
				return;
			}
			// This uses the raw requested scale, so 11 or 12 on a stable set requires a space
			// dimension before any clamping happens.
			boolean divine = stable && msg.scale >= 11;
			if (divine && (!spaceExpansionInstalled() || !isSpaceWorld(player))) {
				player.m_5661_(Component.m_237113_("Divine Balls can only be created in an installed space dimension."), true);
				return;
			}

			if (!hasRequiredKiSkills(data)) {
				player.m_5661_(Component.m_237113_("Dragon Ball creation requires Ki Control, Ki Manipulation, Ki Infusion, and Ki Protection."), true);
				return;
			}

			boolean god = "god".equalsIgnoreCase(msg.ballType);
			// hasGodlikeRequirements sends its own message when it fails, so this line just
			// returns.
			boolean divineGodballs = msg.scale == 12;
			if (divineGodballs && !hasGodlikeRequirements(player, data, naturalNamek)) return;

			if (god && !completedEntireSaga(data)) {
				player.m_5661_(Component.m_237113_("God Balls require every quest in the entire DragonMineZ saga to be completed."), true);
				return;
			}

			// The NamekDragonBallSet tag is written near the end of this method, so a player who
			// already created a set is stopped here.
			if (!player.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_()) {
				player.m_5661_(Component.m_237113_("You already own a Dragon Ball set. A Namekian may only create one personal set."), true);
				return;
			}

			// These are substring checks, so any dimension id or stored planet name containing
			// "earth" or "namek" is refused, as is the overworld.
			String dimension = player.m_9236_().m_46472_().m_135782_().toString().toLowerCase();
			String planetName = player.getPersistentData().m_128461_("NoeaDeepSpacePlanetName").toLowerCase();
			if (dimension.equals("minecraft:overworld") || dimension.contains("earth") || dimension.contains("namek")
					|| planetName.contains("earth") || planetName.contains("namek")) {
				player.m_5661_(Component.m_237113_("Dragon Balls cannot be created on Earth or Namek."), true);
				return;
			}

			// World data is looked up per dimension key, so only one player set may exist in each
			// dimension; retired blocks are purged only after the occupancy check passes.
			String dimensionKey = NamekDragonBallDimensionData.keyFor(player);
			NamekDragonBallDimensionData worldData = player.m_284548_().m_8895_()
					.m_164861_(NamekDragonBallDimensionData::load, NamekDragonBallDimensionData::new, dimensionKey);
			if (worldData.occupied()) {
				player.m_5661_(Component.m_237113_("A player-created Dragon Ball set already belongs to this dimension."), true);
				return;
			}
			worldData.purgeRetiredBlocks(player.m_284548_());

			int currentEne = data.getStats().getEnergy();
			float currentTp = data.getResources().getTrainingPoints();
			if (currentEne < 100 || currentTp < 1000.0F) {
				player.m_5661_(Component.m_237113_("Dragon Ball creation requires at least 100 ENE and 1,000 TP."), true);
				return;
			}

			// Clamped to 1..7, so a request of 0 becomes 1 and a request of 9 becomes 7.
			int count = Math.max(1, Math.min(7, msg.count));
			CompoundTag config = new CompoundTag();
			config.m_128362_("Creator", player.m_20148_());
			config.m_128405_("Count", count);
			// God Balls always store scale 11; other sets clamp to 1..12, so a request of 15
			// stores 12.
			config.m_128405_("Scale", god ? 11 : Math.max(1, Math.min(12, msg.scale)));
			config.m_128359_("BallType", stable ? "Stable" : (god ? "God" : "Namekian"));
			config.m_128379_("GodBalls", god);
			config.m_128405_("WishCount", Math.max(1, Math.min(7, msg.wishes)));
			config.m_128359_("Wishes", clean(msg.wishList, 512));
			// A colour must be exactly "#" plus six hex digits; anything else, such as "FFFF00"
			// without the hash, falls back to the default.
			config.m_128359_("StarColor", msg.starColor.matches("#[0-9A-Fa-f]{6}") ? msg.starColor : "#FFFF00");
			config.m_128359_("DragonColor", msg.dragonColor.matches("#[0-9A-Fa-f]{6}") ? msg.dragonColor : "#FFFFFF");
			// The name is filtered, then trimmed, and an empty result uses the player's name plus
			// "'s Dragon Balls".
			String setName = clean(msg.setName, 40).trim();
			if (setName.isEmpty()) setName = player.m_36316_().getName() + "'s Dragon Balls";
			config.m_128359_("SetName", setName);
			config.m_128359_("DrainEffect", clean(msg.drainEffect, 24));
			config.m_128359_("Effect", clean(msg.effect, 24));
			config.m_128359_("DragonType", stable ? "white_shenron" : clean(msg.dragonType, 32));
			config.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
			config.m_128359_("DataKey", dimensionKey);

			List<BlockPos> positions = new ArrayList<>();
			// Balls are numbered from 1, and ballBlock maps each number to one of the seven
			// registered blocks.
			for (int i = 1; i <= count; i++) {
				Block ball = ballBlock(i);
				if (ball == Blocks.f_50016_) {
					player.m_5661_(Component.m_237113_("DMZ Namekian Dragon Balls are unavailable."), true);
					return;
				}
				// Balls are spread evenly around a circle with a small random offset. With count 7
				// and i=1, the base angle is 2π/7 ≈ 0.90 rad, plus up to 0.35 rad.
				double angle = Math.PI * 2.0 * i / count + player.m_284548_().f_46441_.m_188500_() * 0.35;
				// Each later ball lies farther out. A normal set gives 36 blocks for i=1 and 108
				// for i=7; a divine set gives 650 and 2150.
				int radius = divine ? 400 + i * 250 : 24 + i * 12;
				int x = player.m_20183_().m_123341_() + (int) (Math.cos(angle) * radius);
				int z = player.m_20183_().m_123343_() + (int) (Math.sin(angle) * radius);
				// The minimum distance between balls is 160 blocks for divine sets, 60 for god
				// sets and 10 otherwise; the divine case is chosen first.
				BlockPos surface = findClosestSurface(player.m_284548_(), x, z, player.m_20183_(), positions, divine ? 160 : (god ? 60 : 10));
				if (surface == null) {
					player.m_5661_(Component.m_237113_("Could not find enough safe terrain with 10-block spacing for every Dragon Ball."), true);
					return;
				}
				positions.add(surface);
			}

			int scale = config.m_128451_("Scale");
			// A god set takes 90%; other sets take scale × 10, capped at 100. At scale 4 that is
			// 40%, so 250 ENE becomes floor(250 × 0.6) = 150; at scale 12, ENE and TP drop to 0.
			int consumePercent = god ? 90 : Math.min(100, scale * 10);
			if (god) {
				// God Balls reduce core stats, ENE and TP to a tenth.
				Stats stats = data.getStats();
				stats.setStrength(remaining(stats.getStrength()));
				stats.setStrikePower(remaining(stats.getStrikePower()));
				stats.setResistance(remaining(stats.getResistance()));
				stats.setVitality(remaining(stats.getVitality()));
				stats.setKiPower(remaining(stats.getKiPower()));
				stats.setEnergy(remaining(stats.getEnergy()));
				// TP may fall to 0, while remaining keeps each core stat and ENE at least 1.
				data.getResources().setTrainingPoints(Math.max(0.0F, currentTp * 0.10F));
			} else {
				data.getStats().setEnergy(Math.max(0, (int) Math.floor(currentEne * ((100 - consumePercent) / 100.0))));
				data.getResources().setTrainingPoints(Math.max(0.0F, currentTp * ((100 - consumePercent) / 100.0F)));
			}
			// The effect lasts 100 ticks, and its amplifier grows with scale: scale 6 gives 0 and
			// scale 12 gives 6.
			if (stable && scale >= 6) {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, Math.max(0, scale - 6)));
			}
			// The config is stored first and the revoked flag cleared before the dimension is
			// claimed and the pack written.
			player.getPersistentData().m_128365_("NamekDragonBallSet", config);
			player.getPersistentData().m_128473_("NamekDragonBallsRevoked");
			worldData.begin(player.m_20148_());
			PlayerDragonBallPackWriter.write(player, setName, count, scale, config.m_128461_("Dimension"));

			// Positions were found in the same order with ballBlock(i + 1), so each ball is placed
			// at the spot searched for its own number.
			for (int i = 0; i < count; i++) {
				BlockPos pos = positions.get(i);
				Block block = ballBlock(i + 1);
				player.m_284548_().m_46597_(pos, block.m_49966_());
				worldData.record(pos, scale);
				// The ball tags are written only when the placed block has a block entity.
				BlockEntity be = player.m_284548_().m_7702_(pos);
				if (be != null) {
					be.getPersistentData().m_128405_("VillagerReplacerBallScale", scale);
					be.getPersistentData().m_128359_("VillagerReplacerBallName", setName);
					be.getPersistentData().m_128405_("VillagerReplacerBallNumber", i + 1);
					be.getPersistentData().m_128379_("VillagerReplacerStableWhite", stable);
					be.getPersistentData().m_128362_("VillagerReplacerBallOwner", player.m_20148_());
					be.getPersistentData().m_128359_("VillagerReplacerHomeDimension", player.m_9236_().m_46472_().m_135782_().toString());
					be.m_6596_();
					player.m_284548_().m_7260_(pos, block.m_49966_(), block.m_49966_(), 3);
				}
				// The scale packet goes to players tracking the chunk and also directly to the
				// creator.
				DragonBallScalePacket scalePacket = new DragonBallScalePacket(pos, scale, setName);
				NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> player.m_284548_().m_46745_(pos)), scalePacket);
				NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), scalePacket);
			}

			com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
			// If the advancement is not registered the lookup gives null, and no criterion is
			// awarded.
			Advancement created = player.f_8924_.m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "namekians_wrath"));
			if (created != null) player.m_8960_().m_135988_(created, "created_dragon_balls");
			player.m_5661_(Component.m_237113_("Created and scattered " + count + " balls from '" + setName + "' across this world. " + consumePercent + "% ENE and TP consumed."), true);
		});
	}

	/**
	 * floorMod wraps any number into 0..6, so 8 maps to index 0 and 0 maps to index 6.
	 */
	private static Item ball(int number) {
		return ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(Math.floorMod(number - 1, 7)).get();
	}

	private static Block ballBlock(int number) {
		return ModBlocks.PLAYER_DRAGON_BALLS.get(Math.floorMod(number - 1, 7)).get();
	}

	/**
	 * First tries rings around the target point: radius 0, then 8 up to 128, for 1 + 16 × 16 = 257
	 * candidates. It then tries rings of 24 points at radius 10 to 120 around home. It returns
	 * null if no candidate passes isSafeInterior.
	 */
	private static BlockPos findClosestSurface(ServerLevel level, int startX, int startZ, BlockPos home,
											   List<BlockPos> recent, int spacing) {
		// Candidates are tried from the exact centre first and then spread outward;
		// if none is safe, rings around the home position are tried.
		for (int radius = 0; radius <= 128; radius += 8) {
			int samples = radius == 0 ? 1 : 16;
			for (int sample = 0; sample < samples; sample++) {
				double angle = samples == 1 ? 0.0 : (Math.PI * 2.0 * sample / samples);
				// Offsets are rounded, so at radius 8 and angle π/4 each axis moves round(5.66) =
				// 6 blocks.
				int x = startX + (int) Math.round(Math.cos(angle) * radius);
				int z = startZ + (int) Math.round(Math.sin(angle) * radius);
				BlockPos surface = surface(level, x, z);
				if (surface != null && isSafeInterior(level, surface, recent, spacing)) return surface;
			}
		}
		for (int radius = 10; radius <= 128; radius += 10) {
			int samples = 24;
			for (int sample = 0; sample < samples; sample++) {
				double angle = Math.PI * 2.0 * sample / samples;
				BlockPos surface = surface(level, home.m_123341_() + (int) Math.round(Math.cos(angle) * radius),
						home.m_123343_() + (int) Math.round(Math.sin(angle) * radius));
				if (surface != null && isSafeInterior(level, surface, recent, spacing)) return surface;
			}
		}
		return null; // Caller must check return value.
	}

	private static BlockPos surface(ServerLevel level, int x, int z) {
		// Only columns in loaded chunks are used, so unloaded terrain yields null rather than
		// being loaded. The shift by 4 gives the chunk coordinate, and negative coordinates shift
		// correctly: -1 >> 4 is -1.
		if (!level.m_7232_(x >> 4, z >> 4)) return null;
		return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
	}

	private static boolean isSafeInterior(ServerLevel level, BlockPos center, List<BlockPos> recent, int spacing) {
		if (!level.m_6857_().m_61937_(center)) return false;
		if (!validLand(level, center)) return false;
		// The spacing check compares against spacing squared. With spacing 10 the limit is 100, so
		// a ball 9 blocks away (81) rejects the spot.
		for (BlockPos used : recent) if (used.m_123331_(center) < (double) spacing * spacing) return false;
		// A usable interior needs safe terrain immediately around its footprint, not merely at the centre.
		int centerY = center.m_123342_();
		// Eight neighbours about 10 blocks out (the diagonals at 7,7 are ≈9.9 away) must also be
		// valid land. They must lie within 8 blocks of the centre's height, so a centre at y 70
		// and a neighbour at y 79 fails.
		int[][] closeHorizontalSamples = {
				{10, 0}, {-10, 0}, {0, 10}, {0, -10}, {7, 7}, {7, -7}, {-7, 7}, {-7, -7}
		};
		for (int[] sample : closeHorizontalSamples) {
			BlockPos near = surface(level, center.m_123341_() + sample[0], center.m_123343_() + sample[1]);
			if (near == null || !level.m_6857_().m_61937_(near) || !validLand(level, near)
					|| Math.abs(near.m_123342_() - centerY) > 8) return false;
		}
		return true;
	}

	/**
	 * Both the air position and the block beneath it must pass the fluid-state check, and the
	 * floor must pass the upward-face check.
	 */
	private static boolean validLand(ServerLevel level, BlockPos air) {
		BlockPos floor = air.m_7495_();
		return level.m_6425_(air).m_76178_()
				&& level.m_6425_(floor).m_76178_()
				&& level.m_8055_(floor).m_60783_(level, floor, Direction.UP);
	}

	/**
	 * Each of the four skills is accepted under either spelling.
	 */
	private static boolean hasRequiredKiSkills(StatsData data) {
		return hasAny(data, "kicontrol", "ki_control")
				&& hasAny(data, "kimanipulation", "ki_manipulation")
				&& hasAny(data, "ki_infusion", "kiinfusion")
				&& hasAny(data, "ki_protection", "kiprotection");
	}

	/**
	 * Checks run in order, and each failure reports its own message. Every god form for the race
	 * then needs a skill level of at least max(1, unlockLevel), so an unlock level of 0 still
	 * needs level 1.
	 */
	private static boolean hasGodlikeRequirements(ServerPlayer player, StatsData data, boolean naturalNamek) {
		boolean divineGrant = player.getPersistentData().m_128471_("DivineNamekianPower");
		if (!divineGrant) {
			player.m_5661_(Component.m_237113_("Godlike size requires Divine Namekian Power granted by Raga."), true);
			return false;
		}
		if (!naturalNamek && !player.getPersistentData().m_128471_("GrantedNamekianBlood")) {
			player.m_5661_(Component.m_237113_("A non-Namekian must drink a Bottle of Namekian Blood first."), true);
			return false;
		}
		if (!completedEntireSaga(data)) {
			player.m_5661_(Component.m_237113_("Godlike size requires the entire saga to be completed."), true);
			return false;
		}
		String race = VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName());
		for (DmzFormCatalog.Entry form : DmzFormCatalog.forRace(race).stream()
				.filter(CreateDragonBallSetPacket::isGodForm).toList()) {
			int level = data.getSkills().getSkillLevel(form.group());
			if (level < Math.max(1, form.unlockLevel())) {
				player.m_5661_(Component.m_237113_("Godlike size requires every god form for your race. Missing: " + form.name()), true);
				return false;
			}
		}
		return true;
	}

	private static boolean isGodForm(DmzFormCatalog.Entry form) {
		// Group and id are joined, lower-cased and have underscores turned into spaces, so an id
		// of "ultra_instinct" matches "ultra instinct".
		String key = (form.group() + " " + form.id()).toLowerCase(Locale.ROOT).replace('_', ' ');
		return key.contains("god") || key.contains("divine") || key.contains("deity")
				|| key.contains("ultra instinct") || key.contains("ultra ego");
	}

	private static boolean spaceExpansionInstalled() {
		return ModList.get().isLoaded("noeabosses") || ModList.get().isLoaded("dmzplus");
	}

	private static boolean isSpaceWorld(ServerPlayer player) {
		String dimension = player.m_9236_().m_46472_().m_135782_().toString().toLowerCase();
		// Any dimension id containing "space" qualifies, as does a nonzero stored planet id under
		// either key.
		return dimension.equals("dmzsuper:planet_surface")
				|| (dimension.startsWith("dmzplus:") && (dimension.contains("space") || dimension.contains("orbit")))
				|| dimension.contains("space")
				|| player.getPersistentData().m_128454_("NoeaDeepSpacePlanetId") != 0L
				|| player.getPersistentData().m_128454_("noea_deep_space_planet_id") != 0L;
	}

	/**
	 * For example, 55 gives floor(5.5) = 5, and 5 gives floor(0.5) = 0, which is raised to 1.
	 */
	private static int remaining(int value) {
		return Math.max(1, (int) Math.floor(value * 0.10));
	}

	private static boolean completedEntireSaga(StatsData data) {
		PlayerQuestData quests = data.getPlayerQuestData();
		Set<String> completed = quests.getCompletedQuestIds();
		var allQuests = QuestRegistry.getAllQuests();
		// The fast path needs a non-empty registry in which every quest id is completed. Otherwise
		// each saga quest must be done under its effective id, its string id or its composite key,
		// and with no sagas the result is false.
		if (!allQuests.isEmpty() && completed.containsAll(allQuests.keySet())) return true;

		var sagas = QuestRegistry.getAllSagas();
		if (sagas.isEmpty()) return false;
		for (Saga saga : sagas.values()) {
			for (Quest quest : saga.getQuests()) {
				String effective = quest.getEffectiveId();
				String composite = PlayerQuestData.sagaQuestKey(saga.getId(), quest.getId());
				boolean done = quests.isQuestCompleted(effective)
						|| quests.isQuestCompleted(quest.getStringId())
						|| quests.isQuestCompleted(composite);
				if (!done) return false;
			}
		}
		return true;
	}

	private static boolean hasAny(StatsData data, String... ids) {
		for (String id : ids) if (data.getSkills().hasSkill(id)) return true;
		return false;
	}
	private static String clean(String value, int limit) {
		if (value == null) return "";
		// The value is cut to the limit before filtering, so the result can be shorter than the
		// limit. For example, "Hi!" becomes "Hi".
		return value.substring(0, Math.min(limit, value.length())).replaceAll("[^a-zA-Z0-9_ ,:+.-]", "");
	}
}
