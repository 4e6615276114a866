/*
 * Links each village region to a court and builds a court when a region has none. At the end of a
 * server level tick, on ticks where m_46467_ is a multiple of 400, it picks one qualifying
 * villager per region key. It reuses a stored court within 160 of that villager, or else tries to
 * place the court template near it. Placement tries fixed radii and directions, rotates the
 * template, checks the footprint, places it, then reads the marker blocks inside. CourtSavedData
 * is the shared state, and nearest gives other code lookups against it.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CourtStructureEvents
{
    private static final ResourceLocation COURT = ResourceLocation.fromNamespaceAndPath("villager_replacer", "court");

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent e)
    {
        // Skips every phase but END, non-server levels, the afterlife level, ticks where m_46467_
        // is not a multiple of 400, and levels whose m_6907_ list is empty.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || NpcOtherworldDeathEvents.isAfterlife(level) || level.m_46467_() % 400L != 0L || level.m_6907_().isEmpty()) return;
        Map<String, Villager> villages = new HashMap<>();
        // putIfAbsent keeps only the first qualifying villager found per region key, so the
        // iteration order of m_8583_ decides whose position stands for the region.
        for (Entity entity : level.m_8583_()) if (entity instanceof Villager v && !v.m_6162_() && level.m_8802_(v.m_20183_()) && level.m_45930_(v, 128.0) != null) villages.putIfAbsent(CourtSavedData.region(v.m_20183_()), v);
        CourtSavedData data = CourtSavedData.get(level);
        for (Map.Entry<String, Villager> entry : villages.entrySet())
        {
            // A region that already has a court is skipped. Otherwise a court within 160 is shared
            // under the new key, and a new one is placed only when none is near.
            if (data.get(entry.getKey()) != null) continue;
            CourtSavedData.Court nearby = data.nearest(entry.getValue().m_20183_(), 160.0);
            if (nearby != null) data.put(entry.getKey(), nearby);
            else place(level, entry.getKey(), entry.getValue().m_20183_());
        }
    }

    /**
     * Uses a wider radius, 192, than the 160 used when linking regions in tick. Afterlife levels
     * always get null.
     */
    public static CourtSavedData.Court nearest(ServerLevel level, BlockPos pos) { return NpcOtherworldDeathEvents.isAfterlife(level) ? null : CourtSavedData.get(level).nearest(pos, 192.0); }

    private static void place(ServerLevel level, String region, BlockPos villageCenter)
    {
        // With no template the method returns. The region stays unlinked and is tried again on a
        // later 400-tick run.
        StructureTemplate template = level.m_215082_().m_230407_(COURT).orElse(null);
        if (template == null) return;
        int[][] directions = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
        // All eight directions are tried at radius 56 before 72 and 88, giving at most 24
        // candidates. Example: centre x=100, z=200 with dir {1,-1} at radius 56 gives ax=156,
        // az=144.
        for (int radius : new int[]{56, 72, 88}) for (int[] dir : directions)
        {
            int ax = villageCenter.m_123341_() + dir[0]*radius, az = villageCenter.m_123343_() + dir[1]*radius;
            int ay = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ax, az);
            Rotation rotation = bestRotation(dir[0], dir[1]);
            Vec3i size = template.m_163801_();
            // Half the unrotated size is rotated with the same rotation and subtracted from the
            // surface point, so the template's middle lands on (ax, ay, az) whichever way it
            // faces. Example: size 21x9x15 gives (10,0,7) before rotation.
            BlockPos center = new BlockPos(size.m_123341_()/2, 0, size.m_123343_()/2);
            BlockPos transformed = StructureTemplate.m_74593_(center, Mirror.NONE, rotation, BlockPos.f_121853_);
            BlockPos origin = new BlockPos(ax, ay, az).m_121996_(transformed);
            StructurePlaceSettings settings = new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(rotation);
            BoundingBox box = template.m_74633_(settings, origin);
            // The footprint check runs before placing. If the m_230328_ call returns false, the
            // next candidate is tried.
            if (!safe(level, box) || !template.m_230328_(level, origin, origin, settings, level.f_46441_, 2)) continue;
            Map<String, BlockPos> markers = collectMarkers(level, box);
            // Fall back to alternate marker names used by older templates
            if (!markers.containsKey("courtanchor") && markers.containsKey("main")) markers.put("courtanchor", markers.get("main"));
            if (!markers.containsKey("player") && markers.containsKey("prison")) markers.put("player", markers.get("prison"));
            if (!markers.containsKey("guard1") && markers.containsKey("guard")) markers.put("guard1", markers.get("guard"));
            if (!markers.containsKey("excutioneer") && markers.containsKey("frontdesk")) markers.put("excutioneer", markers.get("frontdesk"));
            // A court is saved only when courtanchor, judge and player markers all exist.
            // Otherwise nothing is stored, so a later run tries to place again for this region.
            if (markers.containsKey("courtanchor") && markers.containsKey("judge") && markers.containsKey("player")) CourtSavedData.get(level).put(region, new CourtSavedData.Court(origin, Map.copyOf(markers)));
            // Returns after the first candidate that passes both checks, whether or not a court
            // was saved.
            return;
        }
    }

    /**
     * Picks the rotation from the larger axis of the direction. Diagonals, where |dx| equals |dz|,
     * fall to the dz test, so {1,1} gives NONE and {1,-1} gives CLOCKWISE_180.
     */
    private static Rotation bestRotation(int dx, int dz)
    {
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90;
        return dz > 0 ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }

    /**
     * Rejects a box within one of m_141937_ or two of m_151558_. It then samples the surface every
     * 4 blocks in x and z and fails if the block under any sample fails m_60819_().m_76178_(). The
     * sampled heights may span at most 3, so 64..67 passes and 64..68 fails.
     */
    private static boolean safe(ServerLevel level, BoundingBox box) {
        if (box.m_162396_() < level.m_141937_()+1 || box.m_162400_() > level.m_151558_()-2) return false;
        int min=Integer.MAX_VALUE,max=Integer.MIN_VALUE,samples=0;
        for (int x=box.m_162395_(); x<=box.m_162399_(); x+=4) for (int z=box.m_162398_(); z<=box.m_162401_(); z+=4) {
            int y=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z);
            BlockState ground=level.m_8055_(new BlockPos(x,y-1,z));
            if(!ground.m_60819_().m_76178_()) return false;
            min=Math.min(min,y); max=Math.max(max,y); samples++;
        }
        return samples>0 && max-min<=3;
    }

    /**
     * Visits every position in the box and keeps each Blocks.f_50677_ whose block entity is a
     * StructureBlockEntity with a non-null m_59895_. The name loses any prefix up to ':' and is
     * lowercased, with underscores removed, so "villager_replacer:Guard_1" becomes "guard1". The
     * position then gets Blocks.f_50016_'s default state, and a later duplicate name overwrites an
     * earlier one.
     */
    private static Map<String, BlockPos> collectMarkers(ServerLevel level, BoundingBox box)
    {
        Map<String, BlockPos> found = new HashMap<>();
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()))
            if (level.m_8055_(p).m_60713_(Blocks.f_50677_) && level.m_7702_(p) instanceof StructureBlockEntity block && block.m_59895_() != null) { String raw=block.m_59895_(); String name=(raw.contains(":")?raw.substring(raw.indexOf(':')+1):raw).toLowerCase(Locale.ROOT).replace("_",""); found.put(name,p.m_7949_()); level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3); }
        return found;
    }

    private CourtStructureEvents() {}
}
