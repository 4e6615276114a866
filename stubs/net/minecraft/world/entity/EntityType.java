// Stand-in for Minecraft's EntityType: a factory with size and health, registered under its id.
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Villager> f_20492_ = register("villager", new EntityType<>(Villager::new, .6F, 1.95F, 20));
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", new EntityType<>(LightningBolt::new, 0, 0, 0));
    public static final EntityType<ItemEntity> f_20461_ = register("item", new EntityType<>(ItemEntity::new, .25F, .25F, 0));
    public static final EntityType<Player> f_20532_ = register("player", new EntityType<>((t, l) -> null, .6F, 1.8F, 20));

    private final EntityFactory<T> factory;
    private final float width, height, maxHealth;

    public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory; this.width = width; this.height = height; this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    public ResourceLocation key() { return ForgeRegistries.ENTITY_TYPES.getKey(this); }
    public float m_20678_() { return width; }
    public float m_20680_() { return height; }
    public float maxHealth() { return maxHealth; }

    /** The plain name, e.g. "Villager" for minecraft:villager. */
    public String m_20675_() {
        ResourceLocation key = key();
        return net.minecraft.world.item.Item.title(key == null ? "entity" : key.m_135815_());
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /** Creates the entity named by the tag's id, loads it, and hands it to the function. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> then) {
        // Passengers in the tag are not loaded, unlike Minecraft's recursive load.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(tag.m_128461_("id")));
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        if (entity == null) return null;
        entity.m_20258_(tag);
        return then.apply(entity);
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
