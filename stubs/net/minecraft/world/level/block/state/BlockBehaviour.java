// Stand-in for Minecraft's BlockBehaviour and its Properties (only collision matters here: strength, sound and occlusion change nothing).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        public boolean noCollission;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60978_(float strength) { return this; }
        public Properties m_60918_(SoundType sound) { return this; }
        public Properties m_60955_() { return this; }
        public Properties m_60910_() { noCollission = true; return this; }
    }
}
