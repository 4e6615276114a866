// Stand-in for Minecraft's Entity: position, motion, rotation, persistent data, capabilities and save/load.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final AtomicInteger SEEDS = new AtomicInteger(1);
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19812_, f_19862_, f_19864_;
    protected boolean onGround, noGravity, invulnerable, invisible;
    /**
     * Seeded from a counter, so runs repeat the same seeds, where Minecraft seeds each entity
     * randomly.
     */
    protected final RandomSource f_19796_ = RandomSource.m_216335_(SEEDS.getAndIncrement() * 0x9E3779B97F4A7C15L);
    private Removal removal;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    public enum Removal { KILLED, DISCARDED }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { this.uuid = id; }
    public CompoundTag getPersistentData() { return persistentData; }
    public RandomSource m_217043_() { return f_19796_; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        // Any capability is made on first request and kept, where Forge offers only attached ones
        // and an empty optional otherwise.
        return LazyOptional.of((T) capabilities.computeIfAbsent(cap, c -> c.create(this)));
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public float m_20205_() { return type.m_20678_(); }
    public float m_20206_() { return type.m_20680_() * (this instanceof LivingEntity l && l.m_6162_() ? .5F : 1F); }
    /**
     * 0.85 of height for every type and pose, where Minecraft gives some their own, such as a
     * player's 1.62.
     */
    public double m_20188_() { return y + m_20206_() * .85; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public AABB m_20191_() {
        double w = m_20205_() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); f_19790_ = x; f_19791_ = y; f_19792_ = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6027_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float r) { yRot = r; }
    public void m_146926_(float r) { xRot = r; }
    public void m_5616_(float r) {}

    public Vec3 m_20154_() {
        float p = xRot * ((float) Math.PI / 180F), yw = -yRot * ((float) Math.PI / 180F);
        double c = Math.cos(p);
        return new Vec3(Math.sin(yw) * c, -Math.sin(p), Math.cos(yw) * c);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public boolean m_20147_() { return invulnerable; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_20145_() { return invisible; }
    public void m_20124_(Pose p) { pose = p; }
    public Pose m_20089_() { return pose; }
    public void m_20095_() {}
    public boolean m_5833_() { return false; }
    public void m_6858_(boolean sprinting) {}

    /**
     * Plain text, where Minecraft gives a translatable type name.
     */
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type.m_20675_()); }
    public boolean m_8077_() { return customName != null; }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }

    public boolean m_6084_() { return removal == null; }
    public boolean m_213877_() { return removal != null; }
    public void m_142687_(Removal reason) {
        if (removal == null) { removal = reason; if (level != null) level.removeEntity(this); }
    }
    public void m_146870_() { m_142687_(Removal.DISCARDED); }
    public void m_6074_() { m_142687_(Removal.KILLED); }

    public DamageSources m_269291_() { return level.m_269111_(); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /**
     * No Forge drop capture: the item goes straight into the level.
     */
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        var item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack.m_41777_());
        level.m_7967_(item);
        return item;
    }

    /** One game tick: remembers the old position, moves by the motion and applies gravity and drag. */
    public void m_8119_() {
        // Every entity moves by its motion here, where Minecraft's base tick moves nothing; fire,
        // water and portal handling are absent.
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
        m_6478_();
    }

    /**
     * Only the block at the feet collides, with no box sweep; walls set the flag but never stop
     * horizontal motion.
     */
    protected void m_6478_() {
        if (f_19864_ && motion.m_82556_() == 0) return;
        x += motion.f_82479_; y += motion.f_82480_; z += motion.f_82481_;
        onGround = false;
        if (level != null) {
            BlockPos feet = BlockPos.m_274561_(x, y, z);
            if (level.solid(feet)) {
                y = feet.m_123342_() + 1; onGround = true;
            } else if (motion.f_82480_ <= 0 && y - Math.floor(y) < 1.0E-3 && level.solid(feet.m_7495_())) {
                onGround = true;
            }
            f_19862_ = level.solid(BlockPos.m_274561_(x + Math.signum(motion.f_82479_) * .6, y + .5, z + Math.signum(motion.f_82481_) * .6));
        }
        double my = onGround ? 0 : motion.f_82480_ - (noGravity ? 0 : .08);
        double friction = onGround ? .546 : .91;
        motion = new Vec3(motion.f_82479_ * friction, my * .98, motion.f_82481_ * friction);
        // Minecraft zeroes each small axis alone; here all three must be small.
        if (Math.abs(motion.f_82479_) < .003 && Math.abs(motion.f_82481_) < .003 && Math.abs(motion.f_82480_) < .003) motion = Vec3.f_82478_;
        // Kills without damage, where Minecraft discards, or deals void damage to living entities.
        if (level != null && y < level.m_141937_() - 64) m_6074_();
    }

    /** Writes the type id and the data; false when the entity was discarded or is a player. */
    public boolean m_20223_(CompoundTag tag) {
        if (removal == Removal.DISCARDED || type == EntityType.f_20532_) return false;
        tag.m_128359_("id", type.key().toString());
        m_20240_(tag);
        return true;
    }

    /**
     * Keys differ from Minecraft's Pos, Motion and Rotation lists.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128347_("MX", motion.f_82479_); tag.m_128347_("MY", motion.f_82480_); tag.m_128347_("MZ", motion.f_82481_);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6027_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        motion = new Vec3(tag.m_128459_("MX"), tag.m_128459_("MY"), tag.m_128459_("MZ"));
        yRot = tag.m_128457_("YRot"); xRot = tag.m_128457_("XRot");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {}
    protected void m_7378_(CompoundTag tag) {}
}
