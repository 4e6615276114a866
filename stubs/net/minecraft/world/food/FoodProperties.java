// Stand-in for Minecraft's FoodProperties.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;

    public FoodProperties(int nutrition, float saturation) { this.nutrition = nutrition; this.saturation = saturation; }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturation; }
}
