// Stand-in for Forge's ForgeRegistry: ids to values and back.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) { this.name = name; }

    public synchronized void register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    /**
     * Unknown ids give null here; Forge's defaulted registries, such as blocks and items, return
     * their default entry.
     */
    public synchronized T getValue(ResourceLocation id) { return id == null ? null : byId.get(id); }
    public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }
    public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public String toString() { return name; }
}
