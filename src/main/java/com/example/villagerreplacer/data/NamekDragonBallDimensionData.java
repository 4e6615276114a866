/*
 * Keeps a saved per-world record of one player's dragon ball set: an active flag, the owner's
 * UUID, packed block positions and a scale for each position. forPlayer picks the storage key from
 * the player's saved DataKey, or else from a planet id tag, so each planet gets its own record.
 * load and m_7176_ convert the record to and from a CompoundTag. begin starts a set, and record
 * and move track placements. retire, complete, erasePlacedBalls and purgeRetiredBlocks end a set,
 * and purgeRetiredBlocks acts only once the set is inactive.
 */
package com.example.villagerreplacer.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public final class NamekDragonBallDimensionData extends SavedData {
	public static final String NAME = "villager_replacer_namek_dragon_balls";

	private boolean active;
	private UUID owner;
	private final Set<Long> positions = new HashSet<>();
	private final Map<Long, Integer> scales = new HashMap<>();

	public static String keyFor(ServerPlayer player) {
		long planet = player.getPersistentData().m_128454_("NoeaDeepSpacePlanetId");
		// The second tag name is consulted only when the first reads as zero.
		if (planet == 0L)
			planet = player.getPersistentData().m_128454_("noea_deep_space_planet_id");
		// The id is printed unsigned, so planet -1 gives NAME + "_planet_18446744073709551615",
		// and zero gives the plain NAME.
		return planet == 0L ? NAME : NAME + "_planet_" + Long.toUnsignedString(planet);
	}

	public static NamekDragonBallDimensionData forPlayer(ServerLevel level, ServerPlayer player) {
		String saved = player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey");
		// A blank saved key falls back to the planet-derived key.
		String key = saved.isBlank() ? keyFor(player) : saved;
		return level.m_8895_().m_164861_(NamekDragonBallDimensionData::load,
				NamekDragonBallDimensionData::new, key);
	}

	public static NamekDragonBallDimensionData load(CompoundTag tag) {
		NamekDragonBallDimensionData d = new NamekDragonBallDimensionData();
		d.active = tag.m_128471_("Active");
		if (tag.m_128403_("Owner"))
			d.owner = tag.m_128342_("Owner");
		for (long p : tag.m_128467_("Positions"))
			d.positions.add(p);
		CompoundTag savedScales = tag.m_128469_("Scales");
		for (String key : savedScales.m_128431_()) {
			try {
				// Scale keys are decimal packed positions. Any key that does not parse is skipped
				// rather than failing the load.
				d.scales.put(Long.parseLong(key), savedScales.m_128451_(key));
			} catch (NumberFormatException ignored) {
			}
		}
		return d;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_("Active", active);
		if (owner != null)
			tag.m_128362_("Owner", owner);
		tag.m_128388_("Positions", positions.stream().mapToLong(Long::longValue).toArray());
		CompoundTag savedScales = new CompoundTag();
		// Scales are stored under the decimal string of each packed position, which load parses
		// back.
		scales.forEach((position, scale) -> savedScales.m_128405_(Long.toString(position), scale));
		tag.m_128365_("Scales", savedScales);
		return tag;
	}

	public boolean active() {
		return active;
	}

	/**
	 * retire keeps the owner, so a retired set still passes ownedBy but is not occupied.
	 */
	public boolean occupied() {
		return owner != null && active;
	}

	public void setActive(boolean value) {
		active = value;
		m_77762_();
	}

	public boolean ownedBy(UUID player) {
		return owner != null && owner.equals(player);
	}

	public void begin(UUID player) {
		active = true;
		owner = player;
		positions.clear();
		scales.clear();
		m_77762_();
	}

	public void record(BlockPos position, int scale) {
		positions.add(position.m_121878_());
		// Scale is clamped to 1..12, so 0 becomes 1 and 20 becomes 12.
		scales.put(position.m_121878_(), Math.max(1, Math.min(12, scale)));
		m_77762_();
	}

	public void move(BlockPos from, BlockPos to) {
		// A source position with no recorded scale moves with scale 1.
		int scale = scales.getOrDefault(from.m_121878_(), 1);
		positions.remove(from.m_121878_());
		scales.remove(from.m_121878_());
		positions.add(to.m_121878_());
		scales.put(to.m_121878_(), scale);
		m_77762_();
	}

	public Set<Long> positions() {
		// A copy is returned so callers cannot change the tracked set.
		return Set.copyOf(positions);
	}

	public int scaleAt(BlockPos position) {
		return scales.getOrDefault(position.m_121878_(), 1);
	}

	/**
	 * Unlike complete, the owner and positions are kept so purgeRetiredBlocks can remove the
	 * blocks later.
	 */
	public void retire() {
		active = false;
		m_77762_();
	}

	public void complete() {
		active = false;
		owner = null;
		positions.clear();
		scales.clear();
		m_77762_();
	}

	public int erasePlacedBalls(ServerLevel level) {
		int removed = 0;
		// Iterates a copy, and complete() afterwards forgets every position, including positions
		// whose block did not match.
		for (long packed : Set.copyOf(positions)) {
			BlockPos p = BlockPos.m_122022_(packed);
			// Load the chunk so the block can be inspected and removed
			level.m_6325_(p.m_123341_() >> 4, p.m_123343_() >> 4);
			ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(p).m_60734_());
			// Only villager_replacer:player_dragon_ball_1 through _7 blocks are removed, and a
			// position is counted only when m_7471_ reports true.
			if (id != null && id.m_135827_().equals("villager_replacer")
					&& id.m_135815_().matches("player_dragon_ball_[1-7]") && level.m_7471_(p, false))
				removed++;
		}
		complete();
		return removed;
	}

	public void purgeRetiredBlocks(ServerLevel level) {
		// Nothing is purged while the set is active.
		if (active || positions.isEmpty())
			return;
		boolean changed = false;
		var iterator = positions.iterator();
		while (iterator.hasNext()) {
			BlockPos p = BlockPos.m_122022_(iterator.next());
			// Positions for which m_46805_ is false stay in the set for a later call.
			if (!level.m_46805_(p))
				continue;
			ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(p).m_60734_());
			if (id != null && id.m_135827_().equals("villager_replacer")
					&& id.m_135815_().matches("player_dragon_ball_[1-7]"))
				level.m_7471_(p, false);
			// A checked position is forgotten whether or not its block matched.
			scales.remove(p.m_121878_());
			iterator.remove();
			changed = true;
		}
		if (changed)
			m_77762_();
	}
}
