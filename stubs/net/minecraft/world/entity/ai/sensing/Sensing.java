// Stand-in for Minecraft's Sensing.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /**
     * Checks sight on every call, with no per-tick cache, unlike Minecraft.
     */
    public boolean m_148306_(Entity e) { return mob.m_142582_(e); }
}
