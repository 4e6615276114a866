// Stand-in for Minecraft's Items: the items the mod names, and a few everyday ones its jobs trade in.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tags are attached in code here; in Minecraft an item's tags come only from data-pack tag files.
 */
public final class Items {
    private static TagKey<Item> tag(String ns, String path) { return ItemTags.create(new ResourceLocation(ns, path)); }

    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties()).tagged(tag("minecraft", "seeds"), tag("forge", "seeds")));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()).tagged(tag("forge", "crops")));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(new FoodProperties(5))));
    public static final Item f_41837_ = register("oak_log", new Item(new Item.Properties()).tagged(tag("minecraft", "logs")));
    public static final Item f_42579_ = register("beef", new Item(new Item.Properties().m_41489_(new FoodProperties(3))).tagged(tag("forge", "raw_meats")));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties().m_41489_(new FoodProperties(8))));
    /**
     * Tools, buckets, rod, potion, cake and seeds are plain Item here, unlike Minecraft, which
     * gives them item subclasses with their own use and placing behavior.
     */
    public static final Item f_42420_ = register("wooden_sword", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42422_ = register("wooden_pickaxe", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42423_ = register("wooden_axe", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42424_ = register("wooden_hoe", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41487_(1).m_41495_(f_42446_).use(UseAnim.DRINK)));
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    public static final Item f_42502_ = register("cake", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties().m_41489_(new FoodProperties(2))).tagged(tag("minecraft", "fishes")));
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties().m_41489_(new FoodProperties(2))).tagged(tag("minecraft", "fishes")));
    public static final Item f_42528_ = register("tropical_fish", new Item(new Item.Properties().m_41489_(new FoodProperties(1))).tagged(tag("minecraft", "fishes")));
    public static final Item f_42529_ = register("pufferfish", new Item(new Item.Properties().m_41489_(new FoodProperties(1))).tagged(tag("minecraft", "fishes")));
    public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties().m_41489_(new FoodProperties(4))));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1).m_41495_(f_42590_).use(UseAnim.DRINK)));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42655_ = register("lead", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));

    public static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }

    private Items() {}
}
