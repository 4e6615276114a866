// Stand-in for Minecraft's Fluid: a fluid with its tags.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class Fluid {
    public static final Fluid EMPTY = new Fluid(Set.of());
    public static final Fluid WATER = new Fluid(Set.of(FluidTags.f_13131_));
    private final Set<TagKey<Fluid>> tags;

    public Fluid(Set<TagKey<Fluid>> tags) { this.tags = tags; }

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
}
