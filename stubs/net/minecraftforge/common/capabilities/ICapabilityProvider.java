// Stand-in for Forge's ICapabilityProvider: objects that hold capabilities, made on first request and kept.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> cap);
}
