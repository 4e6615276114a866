// Stand-in for Minecraft's MobEffectInstance: an effect and the ticks it has left (the amplifier changes nothing here).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration); }
    public MobEffectInstance(MobEffect effect, int duration) { this.effect = effect; this.duration = duration; }

    public MobEffect m_19544_() { return effect; }
    public int tickDown() { return --duration; }
}
