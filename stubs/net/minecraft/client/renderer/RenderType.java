// Stand-in for Minecraft's RenderType: a named way of drawing, with its texture if any.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType m_110502_() { return new RenderType("lightning", null); }
}
