// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = reg("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0, 0);
    public static final EntityType<Monster> f_20531_ = reg("zombified_piglin", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    /**
     * No factory: m_20615_ on this type throws NullPointerException here, whereas the game's
     * player type has a factory that returns null.
     */
    public static final EntityType<Player> f_20532_ = reg("player", null, MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<Villager> f_20492_ = reg("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<Creeper> CREEPER = reg("creeper", Creeper::new, MobCategory.MONSTER, 0.6f, 1.7f);
    public static final EntityType<Slime> SLIME = reg("slime", Slime::new, MobCategory.MONSTER, 2.04f, 2.04f);
    public static final EntityType<ArmorStand> ARMOR_STAND = reg("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
    public static final EntityType<ItemEntity> ITEM = reg("item", (t, l) -> new ItemEntity(l, 0, 0, 0, ItemStack.f_41583_), MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<PrimedTnt> TNT = reg("tnt", PrimedTnt::new, MobCategory.MISC, 0.98f, 0.98f);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = reg("small_fireball", SmallFireball::new, MobCategory.MISC, 0.3125f, 0.3125f);
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = reg("shulker_bullet", ShulkerBullet::new, MobCategory.MISC, 0.3125f, 0.3125f);
    public static final EntityType<LlamaSpit> LLAMA_SPIT = reg("llama_spit", LlamaSpit::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<ThrownTrident> TRIDENT = reg("trident", ThrownTrident::new, MobCategory.MISC, 0.5f, 0.5f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    public final float width, height;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> reg(String name, EntityFactory<T> factory, MobCategory category, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, category, w, h);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    /**
     * Skips the game's enabled-feature check, which makes creation return null for disabled types.
     */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    /**
     * Builds a new holder on each call, unlike the game's single stored holder, so two calls never
     * give the same object.
     */
    public Holder.Reference<EntityType<?>> m_204041_() {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE.m_7981_(this)), this);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Tracking range and update interval are ignored by this stub.
         */
        public Builder<T> m_20702_(int chunks) {
            return this;
        }

        public Builder<T> m_20717_(int ticks) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
