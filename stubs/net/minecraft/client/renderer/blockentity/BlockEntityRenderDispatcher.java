// Stand-in for Minecraft's BlockEntityRenderDispatcher: the registered block entity renderers.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        // Providers get an empty context here, while Minecraft's context carries the render
        // dispatchers, models and font.
        renderers.put(type, provider.create(new BlockEntityRendererProvider.Context()));
    }

    public void clear() { renderers.clear(); }

    /** The renderer registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> renderer(BlockEntityType<T> type) { return (BlockEntityRenderer<T>) renderers.get(type); }
}
