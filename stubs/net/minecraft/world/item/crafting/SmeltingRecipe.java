// Stand-in for Minecraft's SmeltingRecipe: one ingredient cooked into a result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;

    /**
     * Takes no group, category, experience or cooking time, which Minecraft's constructor also
     * takes.
     */
    public SmeltingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result) { this.id = id; this.ingredient = ingredient; this.result = result; }

    public boolean m_5818_(Container c, Level level) { return ingredient.test(c.m_8020_(0)); }
    public ItemStack m_8043_(RegistryAccess access) { return result; }
    public ResourceLocation m_6423_() { return id; }
    public RecipeType<?> m_6671_() { return RecipeType.f_44108_; }
    public List<Ingredient> m_7527_() { return List.of(ingredient); }
}
