// Stand-in for Minecraft's DamageSource: the entities behind it, and whether it bypasses invulnerability.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causing, direct;
    private final boolean bypassesInvulnerability;

    public DamageSource(Entity direct, Entity causing, boolean bypassesInvulnerability) {
        this.direct = direct; this.causing = causing; this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }
}
