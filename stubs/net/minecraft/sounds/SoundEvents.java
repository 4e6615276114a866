// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11736_ = of("entity.ender_dragon.growl");
    public static final SoundEvent f_11772_ = of("entity.experience_orb.pickup");
    public static final SoundEvent f_11907_ = of("entity.generic.drink");
    public static final SoundEvent f_11914_ = of("entity.generic.eat");
    public static final SoundEvent f_11939_ = of("entity.fishing_bobber.retrieve");
    public static final SoundEvent f_11941_ = of("entity.fishing_bobber.throw");
    public static final SoundEvent f_12509_ = of("entity.villager.work_butcher");

    /**
     * Not registered in any registry, unlike Minecraft's sounds.
     */
    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation(path)); }

    private SoundEvents() {}
}
