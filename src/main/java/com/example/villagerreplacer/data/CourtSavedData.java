/*
 * Keeps one court per region string in a map that is loaded from and saved to the level's data
 * storage under NAME. Writers go through put, which marks the data dirty. Readers look a court up
 * by region, or scan every court for the nearest origin. Positions are saved as packed longs under
 * Origin and in a Markers compound, and load unpacks them the same way.
 */
package com.example.villagerreplacer.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level saved courthouses: each village region's court with its named marker positions. */
public final class CourtSavedData extends SavedData {
    public static final String NAME = "villager_replacer_courts";
    /**
     * An arithmetic shift by 8 floors toward negative infinity: x 255 gives 0, x 256 gives 1, x -1
     * gives -1 and x -257 gives -2. So pos (-10, 64, 800) falls in region "-1,3".
     */
    private static final int REGION_SHIFT = 8;

    /**
     * Keyed by the region string, so a second put for the same region replaces the earlier court.
     */
    private final Map<String, Court> courts = new HashMap<>();

    public record Court(BlockPos origin, Map<String, BlockPos> markers) {
        public BlockPos marker(String name) {
            return markers.get(name);
        }
    }

    public static CourtSavedData get(ServerLevel level) {
        // Loads the saved file under NAME through load, or builds an empty instance when there is
        // none.
        return level.m_8895_().m_164861_(CourtSavedData::load, CourtSavedData::new, NAME);
    }

    /** Villages are grouped into 256-block squares, for example "-1,3". */
    public static String region(BlockPos pos) {
        return (pos.m_123341_() >> REGION_SHIFT) + "," + (pos.m_123343_() >> REGION_SHIFT);
    }

    /**
     * Returns null when the region has no court.
     */
    public Court get(String region) {
        return courts.get(region);
    }

    /** The court whose origin is closest to pos, within radius blocks, or null. */
    public Court nearest(BlockPos pos, double radius) {
        Court best = null;
        // Squared distances are compared, so no square root is needed. With radius 10 the bound is
        // 100, and a court 6 blocks away in x and 8 in z (36 + 64 = 100) still counts. Because the
        // test is <=, an equally distant court met later in the map's order replaces the earlier
        // one.
        double bestDistance = radius * radius;
        for (Court court : courts.values()) {
            double distance = court.origin().m_123331_(pos);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = court;
            }
        }
        return best;
    }

    public void put(String region, Court court) {
        courts.put(region, court);
        // Marks the data dirty so the new court is written at the next save.
        m_77762_();
    }

    public static CourtSavedData load(CompoundTag tag) {
        CourtSavedData data = new CourtSavedData();
        CompoundTag saved = tag.m_128469_("Courts");
        for (String region : saved.m_128431_()) {
            CompoundTag court = saved.m_128469_(region);
            CompoundTag markers = court.m_128469_("Markers");
            Map<String, BlockPos> positions = new HashMap<>();
            for (String marker : markers.m_128431_())
                positions.put(marker, BlockPos.m_122022_(markers.m_128454_(marker)));
            // Marker maps built by load are unmodifiable copies.
            data.courts.put(region, new Court(BlockPos.m_122022_(court.m_128454_("Origin")), Map.copyOf(positions)));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag saved = new CompoundTag();
        courts.forEach((region, court) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Origin", court.origin().m_121878_());
            CompoundTag markers = new CompoundTag();
            court.markers().forEach((marker, pos) -> markers.m_128356_(marker, pos.m_121878_()));
            entry.m_128365_("Markers", markers);
            saved.m_128365_(region, entry);
        });
        tag.m_128365_("Courts", saved);
        return tag;
    }
}
