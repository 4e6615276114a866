// Stand-in for Forge's RegistryObject: looks its value up in the registry once registration has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final IForgeRegistry<? super T> registry;

    RegistryObject(ResourceLocation id, IForgeRegistry<? super T> registry) { this.id = id; this.registry = registry; }

    public ResourceLocation getId() { return id; }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        // Looks the value up on every call, where Forge's keeps a resolved one.
        Object value = registry.getValue(id);
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return (T) value;
    }
}
