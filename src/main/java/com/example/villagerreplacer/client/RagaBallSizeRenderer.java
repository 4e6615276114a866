/*
 * During the AFTER_ENTITIES stage of level rendering, draws an extra, scaled copy of matching
 * dropped items. The loop covers every entity in the client level. scale picks a size for raga
 * balls and player dragon balls and returns 0 for anything else, and items with a size of 0 are
 * skipped. Each copy is placed at the item's interpolated position relative to the camera and
 * turned to the camera's orientation. After the loop the buffers are flushed once.
 */
package com.example.villagerreplacer.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
public final class RagaBallSizeRenderer {
    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        // Every other stage is ignored, so the pass runs once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a client level there are no entities to draw.
        if (minecraft.f_91073_ == null) return;
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        float partialTick = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof ItemEntity item)) continue;
            ItemStack stack = item.m_32055_();
            float scale = scale(stack);
            if (scale <= 0) continue;
            // The position is interpolated by partialTick between the previous and current
            // coordinates, then made relative to the camera. Y is raised by 0.2.
            double x = Mth.m_14139_(partialTick, item.f_19790_, item.m_20185_()) - cameraPos.f_82479_;
            double y = Mth.m_14139_(partialTick, item.f_19791_, item.m_20186_()) - cameraPos.f_82480_ + .2D;
            double z = Mth.m_14139_(partialTick, item.f_19792_, item.m_20189_()) - cameraPos.f_82481_;
            PoseStack pose = event.getPoseStack();
            pose.m_85836_(); pose.m_85837_(x,y,z); pose.m_252781_(minecraft.m_91290_().m_253208_());
            pose.m_85841_(scale,scale,scale);
            minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, 15728880, OverlayTexture.f_118083_, pose, buffers, minecraft.f_91073_, item.m_19879_());
            pose.m_85849_();
        }
        // The buffers are flushed once after the loop, so every queued copy is drawn together.
        buffers.m_109911_();
    }
    /**
     * String.matches must match the whole path, so "raga_ball_4" and "raga_ball_10" give 0. Raga
     * balls in either namespace give 4, while player dragon balls count only in the
     * villager_replacer namespace.
     */
    private static float scale(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id != null && (id.m_135827_().equals("dragonminez")||id.m_135827_().equals("villager_replacer")) && id.m_135815_().matches("raga_ball_[1-3]")) return 4F;
        if (id != null && id.m_135827_().equals("villager_replacer") && id.m_135815_().matches("player_dragon_ball_[1-7]")) {
            // The tier is read through m_41784_() and clamped to the range 1 to 12, so tier 3
            // gives 0.4 and 0 is never returned for this item.
            int tier=Math.max(1,Math.min(12,stack.m_41784_().m_128451_("VillagerReplacerBallScale")));
            float[] table={0,.08F,.16F,.4F,.75F,1,3,4,6,9,15,100,1000};
            return table[tier];
        }
        return 0F;
    }
    private RagaBallSizeRenderer() {}
}
