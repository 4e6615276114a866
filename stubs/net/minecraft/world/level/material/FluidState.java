// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid, boolean source) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, false);

    public boolean m_76178_() { return fluid == Fluid.EMPTY; }
    public boolean m_76170_() { return source; }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.is(tag); }
}
