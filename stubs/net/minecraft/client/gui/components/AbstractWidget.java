// Stand-in for Minecraft's AbstractWidget: a screen element with bounds and a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int f_93618_, f_93619_;
    /**
     * Position is fixed at construction, with no setters and no visibility, active or hover state,
     * unlike Minecraft's widget.
     */
    private final int x, y;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    public abstract void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
