// Stand-in for Minecraft's CompoundTag: a typed map with vanilla's defaults for a missing key.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() { return 10; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    private void put(String key, int type, Object value) { tags.put(key, new Tag.Value((byte) type, value)); }

    private Object value(String key, int type) {
        return m_128425_(key, type) && tags.get(key) instanceof Tag.Value v ? v.value() : null;
    }

    private Number number(String key) {
        Object v = value(key, 99);
        return v instanceof Number n ? n : 0;
    }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public void m_128344_(String key, byte v) { put(key, 1, v); }
    public void m_128376_(String key, short v) { put(key, 2, v); }
    public void m_128405_(String key, int v) { put(key, 3, v); }
    public void m_128356_(String key, long v) { put(key, 4, v); }
    public void m_128350_(String key, float v) { put(key, 5, v); }
    public void m_128347_(String key, double v) { put(key, 6, v); }
    public void m_128359_(String key, String v) { put(key, 8, v); }
    public void m_128385_(String key, int[] v) { put(key, 11, v); }
    public void m_128388_(String key, long[] v) { put(key, 12, v); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }

    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean m_128403_(String key) {
        return value(key, 11) instanceof int[] a && a.length == 4;
    }

    public UUID m_128342_(String key) {
        int[] a = (int[]) value(key, 11);
        if (a == null || a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public byte m_128445_(String key) { return number(key).byteValue(); }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) {
        Object v = value(key, 8);
        return v == null ? "" : (String) v;
    }

    public long[] m_128467_(String key) {
        Object v = value(key, 12);
        return v == null ? new long[0] : (long[]) v;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.size() == 0 || l.get(0).m_7060_() == type) ? l : new ListTag();
    }

    public Tag m_128423_(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int id = tag.m_7060_();
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }

    /** Merges the other compound into this one, compounds recursively. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    /**
     * Equality compares the printed form, so a byte 1 and an int 1 under the same key count as
     * equal, unlike Minecraft, which compares the typed tags.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }

    /**
     * Values print bare, with no type suffix or string quotes, unlike Minecraft's text form, which
     * writes a byte as 1b, a float as 1.0f and a string in quotes.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            Object val = v instanceof Tag.Value tv ? tv.value() : v;
            if (val instanceof int[] a) val = java.util.Arrays.toString(a);
            else if (val instanceof long[] a) val = java.util.Arrays.toString(a);
            sb.append(k).append(':').append(val);
        });
        return sb.append('}').toString();
    }
}
