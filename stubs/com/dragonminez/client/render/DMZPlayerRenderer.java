// Stand-in for DragonMineZ: the player body renderer; it draws no body, only hands its layers an empty model.
package com.dragonminez.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class DMZPlayerRenderer<T> implements GeoRenderer<T> {
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();

    public DMZPlayerRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {}

    public DMZPlayerRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) { layers.add(layer); return this; }

    public void render(T animatable, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        BakedGeoModel body = new BakedGeoModel(List.of());
        // Layers here get a null render type and buffer; in GeckoLib's own render path, layers
        // receive the body pass's real ones.
        for (GeoRenderLayer<T> layer : layers)
            layer.render(poseStack, animatable, body, null, bufferSource, null, partialTick, packedLight, OverlayTexture.f_118083_);
    }
}
