// Stand-in for Tough As Nails: its thirst effect.
package toughasnails.api.potion;

import net.minecraft.world.effect.MobEffect;

public final class TANEffects {
    public static final MobEffect THIRST = new MobEffect("toughasnails:thirst");

    private TANEffects() {}
}
