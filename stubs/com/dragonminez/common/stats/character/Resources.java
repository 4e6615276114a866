// Stand-in for DragonMineZ: training points and alignment.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Resources {
    private float trainingPoints;
    private int alignment;

    public float getTrainingPoints() { return trainingPoints; }
    public void setTrainingPoints(float v) { trainingPoints = v; }
    public int getAlignment() { return alignment; }
    public void setAlignment(int v) { alignment = v; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("TP", trainingPoints);
        tag.m_128405_("Alignment", alignment);
        return tag;
    }

    public void load(CompoundTag tag) { trainingPoints = tag.m_128457_("TP"); alignment = tag.m_128451_("Alignment"); }
}
