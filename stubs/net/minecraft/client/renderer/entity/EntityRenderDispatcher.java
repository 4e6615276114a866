// Stand-in for Minecraft's EntityRenderDispatcher: the registered entity renderers and the camera orientation.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Camera camera;

    public EntityRenderDispatcher(Camera camera) { this.camera = camera; }

    public Quaternionf m_253208_() { return camera.rotation(); }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(new EntityRendererProvider.Context()));
    }

    public void clear() { renderers.clear(); }

    /** Draws the entity at (x, y, z) relative to the pose with its type's renderer; nothing when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Draws no shadow or fire; Minecraft's dispatcher adds both when enabled.
        EntityRenderer<T> renderer = (EntityRenderer<T>) renderers.get(entity.m_6095_());
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
