// Stand-in for Minecraft's MobSpawnType.
package net.minecraft.world.entity;

/**
 * Only BREEDING here; Minecraft has many more spawn reasons.
 */
public enum MobSpawnType { BREEDING }
