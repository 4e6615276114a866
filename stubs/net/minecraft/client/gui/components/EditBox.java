// Stand-in for Minecraft's EditBox: a text field holding at most its maximum length (32 unless set).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) value = value.substring(0, max);
    }

    public void m_94144_(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String m_94155_() { return value; }

    /**
     * Only the text is drawn here, with no border, background, cursor or selection, unlike
     * Minecraft's EditBox.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280488_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xFFE0E0E0);
    }
}
