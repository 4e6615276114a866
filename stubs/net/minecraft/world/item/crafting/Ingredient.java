// Stand-in for Minecraft's Ingredient: matches any of its items.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient m_43929_(ItemLike... items) { return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::m_5456_).toList()); }

    /**
     * With no items this matches nothing; Minecraft's empty ingredient matches an empty stack.
     */
    @Override public boolean test(ItemStack stack) { return stack != null && items.contains(stack.m_41720_()); }
}
