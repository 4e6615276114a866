// Stand-in for DragonMineZ: a player's six core stats.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Stats {
    private int strength = 5, strikePower = 5, resistance = 5, vitality = 5, kiPower = 5, energy = 5;

    public int getStrength() { return strength; }
    public void setStrength(int v) { strength = v; }
    public void addStrength(int v) { strength += v; }
    public int getStrikePower() { return strikePower; }
    public void setStrikePower(int v) { strikePower = v; }
    public void addStrikePower(int v) { strikePower += v; }
    public int getResistance() { return resistance; }
    public void setResistance(int v) { resistance = v; }
    public void addResistance(int v) { resistance += v; }
    public int getVitality() { return vitality; }
    public void setVitality(int v) { vitality = v; }
    public void addVitality(int v) { vitality += v; }
    public int getKiPower() { return kiPower; }
    public void setKiPower(int v) { kiPower = v; }
    public void addKiPower(int v) { kiPower += v; }
    public int getEnergy() { return energy; }
    public void setEnergy(int v) { energy = v; }
    public void addEnergy(int v) { energy += v; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Strength", strength); tag.m_128405_("StrikePower", strikePower); tag.m_128405_("Resistance", resistance);
        tag.m_128405_("Vitality", vitality); tag.m_128405_("KiPower", kiPower); tag.m_128405_("Energy", energy);
        return tag;
    }

    public void load(CompoundTag tag) {
        strength = tag.m_128451_("Strength"); strikePower = tag.m_128451_("StrikePower"); resistance = tag.m_128451_("Resistance");
        vitality = tag.m_128451_("Vitality"); kiPower = tag.m_128451_("KiPower"); energy = tag.m_128451_("Energy");
    }
}
