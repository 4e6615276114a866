// Stand-in for Minecraft's Direction: the six block faces with their axes and offsets.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int dx, dy, dz, horizontal;

    Direction(int dx, int dy, int dz, int horizontal) { this.dx = dx; this.dy = dy; this.dz = dz; this.horizontal = horizontal; }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public float m_122435_() { return (horizontal & 3) * 90F; }

    public enum Axis { X, Y, Z }
}
