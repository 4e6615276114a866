// Stand-in for DragonMineZ: the summoned wish dragon; it leaves once its wish is granted.
package com.dragonminez.common.init.entities.dragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class DragonWishEntity extends Mob {
    private String dragonDefinitionId = "", ownerName = "";
    private long invokingTime;
    private boolean grantedWish;

    public DragonWishEntity(EntityType<? extends Mob> type, Level level) { super(type, level); m_20242_(true); }

    public String getDragonDefinitionId() { return dragonDefinitionId; }
    public void setDragonDefinitionId(String id) { dragonDefinitionId = id == null ? "" : id; }
    public void setOwnerName(String name) { ownerName = name == null ? "" : name; }
    public void setInvokingTime(long time) { invokingTime = time; }
    public void setGrantedWish(boolean granted) { grantedWish = granted; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (grantedWish && m_9236_() != null && !m_9236_().f_46443_) m_146870_();
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("DragonDefinition", dragonDefinitionId); tag.m_128359_("OwnerName", ownerName);
        tag.m_128356_("InvokingTime", invokingTime); tag.m_128379_("GrantedWish", grantedWish);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        dragonDefinitionId = tag.m_128461_("DragonDefinition"); ownerName = tag.m_128461_("OwnerName");
        invokingTime = tag.m_128454_("InvokingTime"); grantedWish = tag.m_128471_("GrantedWish");
    }
}
