// Stand-in for Minecraft's ItemStack: an item, a count and a tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int c) { if (this != f_41583_) count = c; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41764_(count - n); }
    public int m_41741_() { return item == null ? 64 : item.m_41459_(); }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /**
     * Tags come from the set each item carries via tagged, not from loaded tag data as in
     * Minecraft.
     */
    public boolean m_204117_(TagKey<Item> t) { return !m_41619_() && item.tags.contains(t); }
    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public UseAnim m_41780_() { return m_41619_() ? UseAnim.NONE : item.m_6164_(this); }
    public int m_41779_() { return m_41619_() ? 0 : item.m_8105_(this); }
    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41619_() ? null : item.m_41473_(); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return item.m_5922_(this, level, entity); }

    public Component m_41786_() {
        if (tag != null && tag.m_128469_("display").m_128441_("Name")) return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this);
    }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // Stores the plain text; Minecraft stores the name as JSON text.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int c) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.count = c;
        return copy;
    }

    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, count);
        ItemStack out = m_255036_(taken);
        m_41774_(taken);
        return out;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.tag, b.tag);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    /**
     * Uses the title-cased display name, where Minecraft prints the item's registry path.
     */
    @Override public String toString() { return m_41613_() + " " + m_41720_().m_7626_(this).getString(); }
}
