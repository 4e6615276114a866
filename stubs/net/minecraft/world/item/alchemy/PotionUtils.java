// Stand-in for Minecraft's PotionUtils: the potion id kept in the stack's tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    public static Potion m_43579_(ItemStack stack) {
        String id = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_("Potion");
        // Only empty, water and thick resolve; any other id gives the empty potion.
        return Potions.BY_NAME.getOrDefault(id.replace("minecraft:", ""), Potions.f_43598_);
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", "minecraft:" + potion.name());
        return stack;
    }

    private PotionUtils() {}
}
