// Stand-in for Minecraft's MobEffects: the effects the mod names.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    public static final MobEffect f_19615_ = new MobEffect("wither");

    private MobEffects() {}
}
