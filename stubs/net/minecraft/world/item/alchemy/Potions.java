// Stand-in for Minecraft's Potions: the potions the mod names, by id.
package net.minecraft.world.item.alchemy;

import java.util.Map;

public final class Potions {
    public static final Potion f_43598_ = new Potion("empty");
    public static final Potion f_43599_ = new Potion("water");
    public static final Potion f_43593_ = new Potion("thick");
    static final Map<String, Potion> BY_NAME = Map.of("empty", f_43598_, "water", f_43599_, "thick", f_43593_);

    private Potions() {}
}
