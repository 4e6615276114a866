/*
 * A saved, insertion-ordered set of field centres, loaded from and written to a long array named
 * Centers. Writing, adding and listing all lock on the instance. add marks the data dirty only
 * when a centre is new, and centres hands out a snapshot, so readers never iterate the live set.
 */
package com.example.villagerreplacer.data;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level saved centres of the placed Plan-te-Kaio gravity fields. */
public final class KaioGravityZoneData extends SavedData {
    public static final String NAME = "villager_replacer_kaio_gravity_zones";

    // Guarded by this: centres are also read off the server thread.
    private final Set<BlockPos> centers = new LinkedHashSet<>();

    public static KaioGravityZoneData get(ServerLevel level) {
        return level.m_8895_().m_164861_(KaioGravityZoneData::load, KaioGravityZoneData::new, NAME);
    }

    public static KaioGravityZoneData load(CompoundTag tag) {
        KaioGravityZoneData data = new KaioGravityZoneData();
        // Each stored long is unpacked back into a BlockPos. Load needs no lock because the new
        // instance is not yet shared.
        for (long packed : tag.m_128467_("Centers"))
            data.centers.add(BlockPos.m_122022_(packed));
        return data;
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        // The set keeps insertion order, so centres are saved, and later loaded, in the order they
        // were added.
        tag.m_128388_("Centers", centers.stream().mapToLong(p -> p.m_121878_()).toArray());
        return tag;
    }

    public synchronized void add(BlockPos center) {
        // Adding a centre that is already present changes nothing and does not mark the data
        // dirty.
        if (centers.add(center)) m_77762_();
    }

    public synchronized Iterable<BlockPos> centers() {
        // Returns an immutable copy, so callers iterate without holding the lock, and later adds
        // do not appear in it.
        return List.copyOf(centers);
    }
}
