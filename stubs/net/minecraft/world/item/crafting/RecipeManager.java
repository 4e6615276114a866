// Stand-in for Minecraft's RecipeManager: holds the recipes a run adds and finds the first that matches.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    /**
     * Recipes come only from this call; Minecraft's manager loads them from data packs.
     */
    public void add(Recipe<?> recipe) { recipes.add(recipe); }

    public Collection<Recipe<?>> m_44051_() { return List.copyOf(recipes); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes)
            if (r.m_6671_() == type && ((T) r).m_5818_(container, level)) return Optional.of((T) r);
        return Optional.empty();
    }
}
