// Stand-in for Minecraft's player Inventory: 36 main slots, armour, off hand, selected slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;

    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
    public int m_6643_() { return 41; }
    public ItemStack m_8020_(int slot) { return slot < 0 || slot >= 41 ? ItemStack.f_41583_ : part(slot).get(index(slot)); }
    public void m_6836_(int slot, ItemStack stack) { part(slot).set(index(slot), stack); }
    public void m_6596_() {}

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Merges into matching stacks, then empty slots; true when all of it went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Minecraft tries the selected slot and the off hand first; this only walks the 36 main
        // slots in order.
        for (ItemStack s : f_35974_)
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) {
                int moved = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(moved); stack.m_41774_(moved);
                if (stack.m_41619_()) return true;
            }
        for (int i = 0; i < f_35974_.size(); i++)
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); return true; }
        return false;
    }

}
