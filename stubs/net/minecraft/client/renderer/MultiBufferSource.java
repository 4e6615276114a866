// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One open batch per render type; ending the batches "draws" them: their vertices move to drawn(). */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> batches = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) { return batches.computeIfAbsent(type, t -> new BufferBuilder()); }

        public void m_109911_() {
            batches.forEach((type, buffer) -> drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(buffer.vertices()));
            batches.clear();
        }

        public Map<RenderType, List<BufferBuilder.Vertex>> drawn() { return drawn; }
    }
}
