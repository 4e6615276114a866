// Stand-in for Minecraft's ItemRenderer: draws a stack as one flat unit quad in the pose, textured by the item's id.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;

public class ItemRenderer {
    /**
     * Context, light, overlay, level and seed are ignored and one flat square is drawn, unlike
     * Minecraft, which renders the item's baked model.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        ResourceLocation texture = id == null ? null : new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(texture));
        Matrix4f m = pose.m_85850_().m_252922_();
        consumer.m_252986_(m, -.5F, -.5F, 0F).m_6122_(255, 255, 255, 255).m_5752_();
        consumer.m_252986_(m, .5F, -.5F, 0F).m_6122_(255, 255, 255, 255).m_5752_();
        consumer.m_252986_(m, .5F, .5F, 0F).m_6122_(255, 255, 255, 255).m_5752_();
        consumer.m_252986_(m, -.5F, .5F, 0F).m_6122_(255, 255, 255, 255).m_5752_();
    }
}
