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
        tag.m_128405_("STR", strength); tag.m_128405_("SKP", strikePower); tag.m_128405_("RES", resistance);
        tag.m_128405_("VIT", vitality); tag.m_128405_("PWR", kiPower); tag.m_128405_("ENE", energy);
        return tag;
    }

    public void load(CompoundTag tag) {
        strength = tag.m_128451_("STR"); strikePower = tag.m_128451_("SKP"); resistance = tag.m_128451_("RES");
        vitality = tag.m_128451_("VIT"); kiPower = tag.m_128451_("PWR"); energy = tag.m_128451_("ENE");
    }
}
