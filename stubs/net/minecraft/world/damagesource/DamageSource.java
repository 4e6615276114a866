// Stand-in for Minecraft's DamageSource: a kind and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity causing, direct;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity direct, Entity causing, boolean bypassesInvulnerability) {
        this.msgId = msgId; this.direct = direct; this.causing = causing; this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }
}
