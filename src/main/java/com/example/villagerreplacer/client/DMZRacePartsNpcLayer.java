/*
 * Draws an extra GeckoLib model of race parts over a ChildRaceAvatar that has already been
 * rendered. render reads the avatar's race, character and villager to choose which parts are
 * wanted: a head bone, a halo or the enrolled tail. It returns early if none are wanted. Otherwise
 * it hides every bone of the parts model and reveals only the chosen branches. It then copies four
 * body bone transforms from the avatar's baked model so the parts follow the body's pose, and
 * re-renders the parts model tinted with the character's body color.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Adds DragonMineZ race parts (head bones, halo, enrolled tail) to converted NPCs. */
public final class DMZRacePartsNpcLayer extends GeoRenderLayer<ChildRaceAvatar> {
    /**
     * Every part is drawn with this one texture, bound through the render type built at the end of
     * render.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dragonminez", "textures/entity/races/raceparts.png");
    /**
     * The baked model is looked up again on each render call rather than stored.
     */
    private final DMZRacePartsModel partsModel = new DMZRacePartsModel();

    public DMZRacePartsNpcLayer(GeoRenderer<ChildRaceAvatar> renderer) { super(renderer); }

    @Override
    public void render(PoseStack poseStack, ChildRaceAvatar avatar, BakedGeoModel bakedModel, RenderType ignoredRenderType,
                       MultiBufferSource bufferSource, VertexConsumer ignoredVertexConsumer, float partialTick,
                       int packedLight, int packedOverlay) {
        // The race is normalized before the literal comparisons below.
        String race = VillagerCharacterData.normalizeRace(avatar.getRace());
        // This is an empty string when there is no character, and revealBranch ignores blank
        // names.
        String headPart = avatar.getCharacter() == null ? "" : avatar.getCharacter().getRenderableHeadBone();
        boolean saiyanTail = avatar.getCharacter() != null && avatar.getCharacter().isHasSaiyanTail();
        // The halo is false when there is no villager; otherwise isAfterlife decides it from the
        // villager's m_9236_() value.
        boolean showHalo = avatar.getVillager() != null
                && NpcOtherworldDeathEvents.isAfterlife(avatar.getVillager().m_9236_());
        // For the three listed races this only stops the early return; the bone that is revealed
        // still comes from headPart alone.
        boolean drawHeadPart = !headPart.isBlank()
                || race.equals("namekian")
                || race.equals("majin")
                || race.equals("frostdemon");
        // Nothing is wanted, so the method returns before the model lookup.
        if (!showHalo && !saiyanTail && !drawHeadPart) return;
        BakedGeoModel model = partsModel.getBakedModel(
                ResourceLocation.fromNamespaceAndPath("dragonminez", "geo/entity/raceparts.geo.json"));
        if (model == null) return;

        // Hiding every bone first means visibility depends only on this call's choices.
        for (GeoBone topLevel : model.topLevelBones()) hideRecursive(topLevel);
        // revealBranch also unhides ancestors, since a revealed bone under a hidden parent would
        // not be drawn.
        revealBranch(model, headPart);
        if (showHalo) revealBranch(model, "halo");
        if (saiyanTail) {
            revealBranch(model, "tailenrolled");
            // The tail sways over time; motionTime adds partialTick to f_19797_ so the motion
            // moves smoothly between ticks. The Y amplitude grows with yawSpeed: 0 gives 0.12 and
            // 0.5 gives 0.12 + 0.04 = 0.16. The X amplitude is fixed at 0.05. Without a villager
            // both inputs are 0.
            model.getBone("tailenrolled").ifPresent(tail -> {
                float yawSpeed = avatar.getVillager() == null ? 0.0F
                        : (float) avatar.getVillager().m_20184_().m_165924_();
                float motionTime = avatar.getVillager() == null ? 0.0F
                        : avatar.getVillager().f_19797_ + partialTick;
                tail.setRotY(Mth.m_14031_(motionTime * 0.22F) * (0.12F + yawSpeed * 0.08F));
                tail.setRotX(Mth.m_14089_(motionTime * 0.17F) * 0.05F);
            });
        }
        // Copying these bones lets the parts move with the animated body; any name missing from
        // either model is skipped.
        syncBone(model, bakedModel, "root");
        syncBone(model, bakedModel, "waist");
        syncBone(model, bakedModel, "head");
        syncBone(model, bakedModel, "body");

        // The incoming render type and vertex consumer are not used; the parts are drawn with this
        // texture instead.
        RenderType renderType = RenderType.m_110473_(TEXTURE);
        VertexConsumer consumer = bufferSource.m_6299_(renderType);
        // Any color channel missing from the array defaults to 1, so {0.5F} gives a tint of (0.5,
        // 1, 1), and a null array gives plain white.
        float[] body = avatar.getCharacter() == null ? null : avatar.getCharacter().getRgbBodyColor();
        float red = body != null && body.length > 0 ? body[0] : 1F;
        float green = body != null && body.length > 1 ? body[1] : 1F;
        float blue = body != null && body.length > 2 ? body[2] : 1F;
        renderer.reRender(model, poseStack, bufferSource, avatar, renderType, consumer, partialTick,
                packedLight, packedOverlay, red, green, blue, 1F);
    }

    /**
     * Sets both hidden flags on the bone and on every descendant, depth first.
     */
    private static void hideRecursive(GeoBone bone) {
        bone.setHidden(true);
        bone.setChildrenHidden(true);
        for (GeoBone child : bone.getChildBones()) hideRecursive(child);
    }

    /**
     * Does nothing for null, blank or unknown names. It clears both hidden flags on the named bone
     * and on each ancestor up to the root. Siblings of those ancestors keep their own hidden flag.
     */
    private static void revealBranch(BakedGeoModel model, String name) {
        if (name == null || name.isBlank()) return;
        model.getBone(name).ifPresent(bone -> {
            bone.setHidden(false);
            bone.setChildrenHidden(false);
            GeoBone parent = bone.getParent();
            while (parent != null) {
                parent.setHidden(false);
                parent.setChildrenHidden(false);
                parent = parent.getParent();
            }
        });
    }

    /**
     * Copies position, rotation and scale, nine values in all. It does nothing unless both models
     * have a bone with this name.
     */
    private static void syncBone(BakedGeoModel child, BakedGeoModel parent, String name) {
        Optional<GeoBone> childOptional = child.getBone(name);
        Optional<GeoBone> parentOptional = parent.getBone(name);
        if (childOptional.isEmpty() || parentOptional.isEmpty()) return;
        GeoBone childBone = childOptional.get();
        GeoBone parentBone = parentOptional.get();
        childBone.setPosX(parentBone.getPosX()); childBone.setPosY(parentBone.getPosY()); childBone.setPosZ(parentBone.getPosZ());
        childBone.setRotX(parentBone.getRotX()); childBone.setRotY(parentBone.getRotY()); childBone.setRotZ(parentBone.getRotZ());
        childBone.setScaleX(parentBone.getScaleX()); childBone.setScaleY(parentBone.getScaleY()); childBone.setScaleZ(parentBone.getScaleZ());
    }
}
