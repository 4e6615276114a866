// Stand-in for Forge's LogicalSide.
package net.minecraftforge.fml;

public enum LogicalSide { CLIENT, SERVER }
