// Stand-in for Minecraft's Potion.
package net.minecraft.world.item.alchemy;

/**
 * Holds only a name; Minecraft's Potion also carries its effects.
 */
public class Potion {
    private final String name;

    public Potion(String name) { this.name = name; }

    public String name() { return name; }
}
