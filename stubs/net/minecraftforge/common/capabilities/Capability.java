// Stand-in for Forge's Capability: a key whose factory makes the per-object instance (null when the object has none).
package net.minecraftforge.common.capabilities;

import java.util.function.Function;

public class Capability<T> {
    private final Function<Object, T> factory;

    public Capability(Function<Object, T> factory) { this.factory = factory; }

    /** Makes the instance for an object that the stand-in host attaches it to, or null. */
    public T create(Object owner) { return factory.apply(owner); }
}
