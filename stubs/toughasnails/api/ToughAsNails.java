// Stand-in for Tough As Nails: the mod class, so the game lists the mod as loaded.
package toughasnails.api;

import net.minecraftforge.fml.common.Mod;

@Mod("toughasnails")
public final class ToughAsNails {}
