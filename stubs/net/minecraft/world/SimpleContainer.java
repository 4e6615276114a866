// Stand-in for Minecraft's SimpleContainer: a fixed list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }
    public SimpleContainer(ItemStack... stacks) { items = new ArrayList<>(List.of(stacks)); }

    public int m_6643_() { return items.size(); }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * Notifies no listeners, unlike Minecraft's.
     */
    public void m_6596_() {}

    /** Adds into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (ItemStack s : items)
            if (!s.m_41619_() && ItemStack.m_150942_(s, rest)) {
                int moved = Math.min(rest.m_41613_(), Math.min(s.m_41741_(), m_6893_()) - s.m_41613_());
                if (moved > 0) { s.m_41769_(moved); rest.m_41774_(moved); }
                if (rest.m_41619_()) return ItemStack.f_41583_;
            }
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).m_41619_()) { items.set(i, rest); return ItemStack.f_41583_; }
        return rest;
    }

    /** Takes up to count of the item out; returns what was taken. */
    public ItemStack m_19170_(Item item, int count) {
        ItemStack taken = ItemStack.f_41583_;
        int need = count;
        for (int i = items.size() - 1; i >= 0 && need > 0; i--) {
            ItemStack s = items.get(i);
            if (!s.m_150930_(item)) continue;
            int n = Math.min(need, s.m_41613_());
            if (taken.m_41619_()) taken = s.m_255036_(0);
            taken.m_41769_(n);
            s.m_41774_(n);
            need -= n;
        }
        return taken;
    }
}
