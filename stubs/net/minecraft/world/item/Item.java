// Stand-in for Minecraft's Item: stack size, food, use animation, tags and finishing use.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final Properties properties;
    public final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Properties properties) { this.properties = properties; }

    public Item m_5456_() { return this; }
    public int m_41459_() { return properties.maxStack; }
    public FoodProperties m_41473_() { return properties.food; }
    public UseAnim m_6164_(ItemStack stack) { return properties.food != null ? UseAnim.EAT : properties.anim; }
    /**
     * Any animated item takes 32 ticks; Minecraft gives fast foods 16 and non-food items their own
     * durations.
     */
    public int m_8105_(ItemStack stack) { return m_6164_(stack) == UseAnim.NONE ? 0 : 32; }

    public Component m_7626_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237113_(title(id == null ? "item" : id.m_135815_()));
    }

    /** A registry path in title case, e.g. "Golden Apple" for golden_apple. */
    public static String title(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return sb.toString();
    }

    /** Uses up one (food gives a non-player no health); drinking leaves the remainder item. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Shrinks every item, food or not; Minecraft's base Item leaves a non-food stack untouched
        // and eats food through LivingEntity.
        stack.m_41774_(1);
        if (properties.remainder != null && stack.m_41619_()) return new ItemStack(properties.remainder);
        return stack;
    }

    @SafeVarargs
    public final Item tagged(TagKey<Item>... tags) { this.tags.addAll(Set.of(tags)); return this; }

    public static class Properties {
        int maxStack = 64;
        FoodProperties food;
        UseAnim anim = UseAnim.NONE;
        Item remainder;

        public Properties m_41487_(int max) { maxStack = max; return this; }
        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
        public Properties m_41495_(Item remainder) { this.remainder = remainder; return this; }
        public Properties use(UseAnim anim) { this.anim = anim; return this; }
    }
}
