// Stand-in for Minecraft's StructureTemplate: size, palette and blocks read from a structure file, placed with rotation and mirror.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private record Entry(BlockPos pos, Block block, CompoundTag nbt) {}

    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Entry> blocks = new ArrayList<>();

    public void m_74638_(CompoundTag tag) {
        ListTag s = tag.m_128437_("size", 3);
        size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        ListTag palette = tag.m_128437_("palette", 10), list = tag.m_128437_("blocks", 10);
        blocks.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.m_128728_(i);
            ListTag p = b.m_128437_("pos", 3);
            // Only the block name is kept from the palette entry, so state properties are lost and
            // each block is later placed in its default state, and names the registry lacks are
            // skipped.
            Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(palette.m_128728_(b.m_128451_("state")).m_128461_("Name")));
            if (block != null) blocks.add(new Entry(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)), block, b.m_128425_("nbt", 10) ? b.m_128469_("nbt") : null));
        }
    }

    public Vec3i m_163801_() { return size; }

    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z; else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos a = m_74593_(BlockPos.f_121853_, settings.mirror, settings.rotation, BlockPos.f_121853_);
        BlockPos b = m_74593_(new BlockPos(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1), settings.mirror, settings.rotation, BlockPos.f_121853_);
        return BoundingBox.m_162375_(a.m_121955_(origin), b.m_121955_(origin));
    }

    public boolean m_230328_(ServerLevelAccessor accessor, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // An accessor that is not a Level places nothing here.
        if (blocks.isEmpty() || !(accessor instanceof Level level)) return false;
        for (Entry e : blocks) {
            // Turns about the zero position, reads neither pivot nor random, and runs no structure
            // processors, unlike vanilla.
            BlockPos at = m_74593_(e.pos, settings.mirror, settings.rotation, BlockPos.f_121853_).m_121955_(origin);
            level.m_7731_(at, e.block.m_49966_(), flags);
            BlockEntity be = level.m_7702_(at);
            // The saved tag loads as it is, without the x, y and z rewrite that vanilla makes for
            // the new position.
            if (be != null && e.nbt != null) be.m_142466_(e.nbt);
        }
        return true;
    }
}
