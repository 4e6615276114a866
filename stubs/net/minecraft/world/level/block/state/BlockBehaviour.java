// Stand-in for Minecraft's BlockBehaviour and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        public float strength;
        public boolean noCollission, noOcclusion;
        public SoundType sound = SoundType.f_56742_;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60978_(float strength) { this.strength = strength; return this; }
        public Properties m_60913_(float strength, float resistance) { this.strength = strength; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60955_() { noOcclusion = true; return this; }
        public Properties m_60910_() { noCollission = true; return this; }
    }
}
