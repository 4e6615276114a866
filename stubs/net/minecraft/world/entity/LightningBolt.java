// Stand-in for Minecraft's LightningBolt: lives a few ticks and harms nothing, so visual-only changes nothing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    /**
     * The argument is ignored; this bolt never burns or hurts anything, unlike Minecraft's.
     */
    public void m_20874_(boolean v) {}

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 8) m_146870_();
    }
}
