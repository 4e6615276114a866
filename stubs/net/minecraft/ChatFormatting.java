// Stand-in for Minecraft's ChatFormatting.
package net.minecraft;

/**
 * Only some of Minecraft's values, so the ordinals differ.
 */
public enum ChatFormatting { DARK_RED, GOLD, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW }
