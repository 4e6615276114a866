// Stand-in for Minecraft's GuiGraphics: fills become coloured quads in its buffers, items go to the item renderer,
// text is only measured; nothing reaches a screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    public static final RenderType GUI = new RenderType("gui", null);
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1F, 1F, 1F, 1F};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }

    /** The tint every later fill is multiplied by. */
    public void m_280246_(float red, float green, float blue, float alpha) {
        // The tint is baked into each later fill's vertex colour instead of being set as a shader
        // colour; with argb 0x80FF0000 and alpha tint 0.5, alpha becomes 128 * 0.5 = 64.
        color[0] = red; color[1] = green; color[2] = blue; color[3] = alpha;
    }

    /**
     * Corners are used as given here, whereas Minecraft first puts each coordinate pair in a fixed
     * order.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int a = (int) ((argb >>> 24) * color[3]), r = (int) ((argb >> 16 & 255) * color[0]), g = (int) ((argb >> 8 & 255) * color[1]), b = (int) ((argb & 255) * color[2]);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(GUI);
        consumer.m_252986_(m, x1, y1, 0F).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1, y2, 0F).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x2, y2, 0F).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x2, y1, 0F).m_6122_(r, g, b, a).m_5752_();
    }

    /** A one pixel frame inside the rectangle. */
    public void m_280637_(int x, int y, int width, int height, int argb) {
        m_280509_(x, y, x + width, y + 1, argb);
        m_280509_(x, y + height - 1, x + width, y + height, argb);
        m_280509_(x, y + 1, x + 1, y + height - 1, argb);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void m_280137_(Font font, String line, int centerX, int y, int argb) { m_280488_(font, line, centerX - font.m_92895_(line) / 2, y, argb); }

    public int m_280488_(Font font, String line, int x, int y, int argb) { return x + font.m_92895_(line); }

    /** A 16 pixel item with its top-left corner at (x, y). */
    public void m_280480_(ItemStack stack, int x, int y) {
        pose.m_85836_();
        pose.m_252880_(x + 8F, y + 8F, 150F);
        pose.m_85841_(16F, -16F, 16F);
        minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, pose, buffers, minecraft.f_91073_, 0);
        pose.m_85849_();
    }
}
