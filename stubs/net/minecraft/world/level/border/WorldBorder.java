// Stand-in for Minecraft's WorldBorder: vanilla's default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can be resized.
     */
    private final double size = 5.9999968E7;

    public boolean m_61937_(BlockPos pos) { return Math.abs(pos.m_123341_() + .5) < size / 2 && Math.abs(pos.m_123343_() + .5) < size / 2; }
}
