// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

/**
 * Hands only; Minecraft also has armour slots.
 */
public enum EquipmentSlot { MAINHAND, OFFHAND }
