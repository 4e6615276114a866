/*
 * Collects a button's message, press action and bounds, then hands them to the vanilla button
 * builder in a single build call.
 */
package com.example.villagerreplacer.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The mod's button builder, so every screen makes its buttons in one place. */
public final class NpcGuiTheme {
    private NpcGuiTheme() {}

    public static Builder builder(Component message, Button.OnPress onPress) { return new Builder(message, onPress); }

    public static final class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        /**
         * All four stay 0 when bounds is never called, which gives a zero-sized button at the
         * origin.
         */
        private int x, y, width, height;

        private Builder(Component message, Button.OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        /**
         * Each call makes a new button from the current fields, so one builder can produce several
         * identical buttons.
         */
        public Button build() { return Button.m_253074_(message, onPress).m_252987_(x, y, width, height).m_253136_(); }
    }
}
