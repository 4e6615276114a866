// Stand-in for Minecraft's DimensionDataStorage: saved data per name, kept in memory; save writes tags, reload reads them back.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> live = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = live.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
            live.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty data to its tag, as the game does when it saves. */
    public void m_78151_() {
        live.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", data.m_7176_(new CompoundTag()));
            saved.put(name, tag);
            data.m_77760_(false);
        });
    }

    /** Saves, then forgets the live objects, as a restart does: the next lookup loads from the tags. */
    public void reload() {
        m_78151_();
        live.clear();
    }
}
