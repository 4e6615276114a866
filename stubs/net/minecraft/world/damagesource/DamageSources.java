// Stand-in for Minecraft's DamageSources: makes the damage sources the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources carry no damage type, only entities and the invulnerability flag.
 */
public class DamageSources {
    public DamageSource m_269425_() { return new DamageSource(null, null, false); }
    public DamageSource m_269341_() { return new DamageSource(null, null, true); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(mob, mob, false); }
    public DamageSource m_269075_(Player player) { return new DamageSource(player, player, false); }
    public DamageSource m_269104_(Entity direct, Entity owner) { return new DamageSource(direct, owner, false); }
}
