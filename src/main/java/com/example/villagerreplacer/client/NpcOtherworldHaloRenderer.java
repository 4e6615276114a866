/*
 * Draws a flat, gold-tinted square ring above a villager's head, but only when isAfterlife holds
 * for the villager's m_9236_() value. DMZVillagerRenderer calls renderHalo after drawing each
 * villager. The ring is built from eight quads, four edge strips and four corner squares, all
 * emitted through rect.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
public final class NpcOtherworldHaloRenderer {
    public static void renderHalo(Villager villager, PoseStack poseStack,
                                  MultiBufferSource buffer) {
        // A null villager draws nothing.
        if (villager == null || !NpcOtherworldDeathEvents.isAfterlife(villager.m_9236_())) return;
        poseStack.m_85836_();
        // Raises the ring 0.38 above the m_20206_() value.
        poseStack.m_85837_(0.0D, villager.m_20206_() + 0.38D, 0.0D);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The ring spans -0.25 to 0.25 on X and Z, with a band 0.0625 wide. These four calls are
        // the edge strips, and the next four fill the corners, leaving -0.1875 to 0.1875 open.
        rect(consumer, pose, -0.1875F, -0.25F, 0.1875F, -0.1875F);
        rect(consumer, pose, -0.1875F, 0.1875F, 0.1875F, 0.25F);
        rect(consumer, pose, -0.25F, -0.1875F, -0.1875F, 0.1875F);
        rect(consumer, pose, 0.1875F, -0.1875F, 0.25F, 0.1875F);
        rect(consumer, pose, -0.25F, -0.25F, -0.1875F, -0.1875F);
        rect(consumer, pose, 0.1875F, -0.25F, 0.25F, -0.1875F);
        rect(consumer, pose, -0.25F, 0.1875F, -0.1875F, 0.25F);
        rect(consumer, pose, 0.1875F, 0.1875F, 0.25F, 0.25F);
        poseStack.m_85849_();
    }

    private static void rect(VertexConsumer consumer, Matrix4f pose, float minX,
                             float minZ, float maxX, float maxZ) {
        // Emits the four corners at y = 0 in the order (min, min), (max, min), (max, max), (min,
        // max). Each corner has a different gold color and full alpha, so the quad is shaded
        // across its face.
        consumer.m_252986_(pose, minX, 0F, minZ).m_6122_(255, 205, 38, 255).m_5752_();
        consumer.m_252986_(pose, maxX, 0F, minZ).m_6122_(255, 236, 92, 255).m_5752_();
        consumer.m_252986_(pose, maxX, 0F, maxZ).m_6122_(255, 246, 150, 255).m_5752_();
        consumer.m_252986_(pose, minX, 0F, maxZ).m_6122_(255, 221, 55, 255).m_5752_();
    }

    /**
     * The class holds only static methods.
     */
    private NpcOtherworldHaloRenderer() {}
}
