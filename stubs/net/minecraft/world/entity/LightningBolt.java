// Stand-in for Minecraft's LightningBolt: lives a few ticks; the visual-only flag is kept.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean v) { visualOnly = v; }
    public boolean isVisualOnly() { return visualOnly; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 8) m_146870_();
    }
}
