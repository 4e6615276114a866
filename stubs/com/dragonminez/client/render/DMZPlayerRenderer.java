// Stand-in for DragonMineZ: the player body renderer; it draws nothing.
package com.dragonminez.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public class DMZPlayerRenderer<T> implements GeoRenderer<T> {
    public DMZPlayerRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {}

    public void render(T animatable, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}
}
