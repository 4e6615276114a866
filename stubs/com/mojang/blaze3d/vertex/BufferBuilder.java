// Stand-in for Blaze3D's BufferBuilder: keeps every finished vertex (position and colour); nothing is uploaded.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertices are kept without any begin call or vertex format, unlike Blaze3D, which needs begin
 * before the first vertex.
 */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha) {}

    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z;
    private int red = 255, green = 255, blue = 255, alpha = 255;

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x; this.y = (float) y; this.z = (float) z;
        red = green = blue = alpha = 255;
        return this;
    }

    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red; this.green = green; this.blue = blue; this.alpha = alpha;
        return this;
    }

    @Override public void m_5752_() { vertices.add(new Vertex(x, y, z, red, green, blue, alpha)); }

    public List<Vertex> vertices() { return vertices; }
}
