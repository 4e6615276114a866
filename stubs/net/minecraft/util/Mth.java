// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    /**
     * Exact, unlike Minecraft's table lookup.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    private Mth() {}
}
