// Stand-in for Minecraft's NBT tag: a typed value that can be copied.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();

    byte m_7060_();

    /** Stand-in value tag: a plain Java value with vanilla's type id. */
    record Value(byte m_7060_, Object value) implements Tag {
        public Tag m_6426_() {
            Object v = value;
            if (v instanceof int[] a) v = a.clone();
            else if (v instanceof long[] a) v = a.clone();
            else if (v instanceof byte[] a) v = a.clone();
            return new Value(m_7060_, v);
        }
    }
}
