// Stand-in for Minecraft's Component: plain text with an optional style.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    static MutableComponent m_237119_() { return new MutableComponent(""); }
}
