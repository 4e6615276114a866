// Stand-in for Forge's EventPriority.
package net.minecraftforge.eventbus.api;

/**
 * Forge also has LOW, between NORMAL and LOWEST; this stub lacks it.
 */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOWEST }
