// Stand-in for Minecraft's RegistryAccess: recipes take it to give their result.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {}
}
