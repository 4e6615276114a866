// Stand-in for Minecraft's Pose.
package net.minecraft.world.entity;

/**
 * Only two poses here; Minecraft has more, such as crouching.
 */
public enum Pose { STANDING, SLEEPING }
