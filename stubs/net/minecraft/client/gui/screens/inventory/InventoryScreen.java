// Stand-in for Minecraft's InventoryScreen: only its entity preview, drawn by the entity's registered renderer.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class InventoryScreen {
    /**
     * The cameraOrientation argument is ignored here, while Minecraft points the entity
     * dispatcher's camera with it during the draw.
     */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack stack = graphics.m_280168_();
        stack.m_85836_();
        stack.m_252880_(x, y, 50F);
        stack.m_85841_(scale, scale, -scale);
        stack.m_252781_(pose);
        Minecraft.m_91087_().m_91290_().render(entity, 0, 0, 0, 0F, 1F, stack, graphics.bufferSource(), 15728880);
        graphics.bufferSource().m_109911_();
        stack.m_85849_();
    }
}
