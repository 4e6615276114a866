// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte m_7060_() { return 9; }
    public ListTag m_6426_() { ListTag copy = new ListTag(); list.forEach(t -> copy.list.add(t.m_6426_())); return copy; }
    public boolean add(Tag tag) { return list.add(tag); }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }
    /**
     * A negative index throws here; vanilla gives an empty compound.
     */
    public CompoundTag m_128728_(int i) { return i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int m_128763_(int i) { return i < list.size() && list.get(i) instanceof Tag.Value v && v.value() instanceof Number n ? n.intValue() : 0; }
}
