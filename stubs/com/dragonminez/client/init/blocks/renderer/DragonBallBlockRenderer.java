// Stand-in for DragonMineZ: the dragon ball renderer; it runs the preRender hook in its own pose, then draws the ball's model centred on the block.
package com.dragonminez.client.init.blocks.renderer;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public class DragonBallBlockRenderer implements BlockEntityRenderer<DragonBallBlockEntity>, GeoRenderer<DragonBallBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("dragonminez", "geo/block/dragonball.geo.json");
    private static final RenderType TYPE = RenderType.m_110473_(new ResourceLocation("dragonminez", "textures/block/dragonball.png"));
    private final GeoModel<DragonBallBlockEntity> geoModel = new GeoModel<>();

    public DragonBallBlockRenderer(BlockEntityRendererProvider.Context context) {}

    public void render(DragonBallBlockEntity ball, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        BakedGeoModel model = geoModel.getBakedModel(MODEL);
        VertexConsumer buffer = buffers.m_6299_(TYPE);
        pose.m_85836_();
        preRender(pose, ball, model, buffers, buffer, false, partialTick, light, overlay, 1F, 1F, 1F, 1F);
        pose.m_252880_(.5F, 0F, .5F);
        actuallyRender(pose, ball, model, TYPE, buffers, buffer, false, partialTick, light, overlay, 1F, 1F, 1F, 1F);
        pose.m_85849_();
    }

    public boolean shouldRenderOffScreen(DragonBallBlockEntity ball) { return false; }

    @Override public void m_6922_(DragonBallBlockEntity ball, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        render(ball, partialTick, pose, buffers, light, overlay);
    }
}
