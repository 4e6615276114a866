// Stand-in for GeckoLib: the render hooks; a model is drawn bone by bone, each visible cube as six quads in the bone's pose.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public interface GeoRenderer<T> {
    /** Corners of a cube face; bit 2 picks the x side, bit 1 the y side, bit 0 the z side. */
    int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                           VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                           int packedOverlay, float red, float green, float blue, float alpha) {}

    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                                int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoBone bone : model.topLevelBones())
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /** The bone's offset, rotation and scale; its cubes unless hidden; its children unless it hides them. */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                                   int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Moves by the bone's position alone, with no pivot, whereas GeckoLib rotates and scales
        // each bone around its pivot point.
        poseStack.m_252880_(bone.getPosX() / 16F, bone.getPosY() / 16F, bone.getPosZ() / 16F);
        poseStack.m_252781_(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Each vertex gets only a position and a colour, with no UV, normal, packed light or
        // overlay, unlike GeckoLib, which writes full textured, lit vertices.
        if (!bone.isHidden()) for (GeoCube cube : bone.getCubes()) for (int[] face : FACES) for (int corner : face)
            buffer.m_252986_(pose, (cube.x() + ((corner & 4) == 0 ? 0 : cube.sizeX())) / 16F, (cube.y() + ((corner & 2) == 0 ? 0 : cube.sizeY())) / 16F,
                    (cube.z() + ((corner & 1) == 0 ? 0 : cube.sizeZ())) / 16F)
                    .m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255)).m_5752_();
        if (!bone.isHidingChildren()) for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
