// Stand-in for DragonMineZ: the dragon ball renderer; it runs the preRender hook in its own pose and draws nothing.
package com.dragonminez.client.init.blocks.renderer;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public class DragonBallBlockRenderer implements BlockEntityRenderer<DragonBallBlockEntity>, GeoRenderer<DragonBallBlockEntity> {
    private final BakedGeoModel model = new BakedGeoModel(List.of());

    public DragonBallBlockRenderer(BlockEntityRendererProvider.Context context) {}

    public void render(DragonBallBlockEntity ball, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        preRender(pose, ball, model, buffers, null, false, partialTick, light, overlay, 1F, 1F, 1F, 1F);
        pose.m_85849_();
    }

    public boolean shouldRenderOffScreen(DragonBallBlockEntity ball) { return false; }

    @Override public void m_6922_(DragonBallBlockEntity ball, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        render(ball, partialTick, pose, buffers, light, overlay);
    }

    @Override public boolean m_5932_(DragonBallBlockEntity ball) { return shouldRenderOffScreen(ball); }
}
