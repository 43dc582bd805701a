/*
 * Turns a spell cast by a server player into an effect on the living entity they aim at. cast runs
 * a fixed chain of checks (module enabled, aimed entity found, within the spell's range, valid
 * target, enough raw gold) and stops at the first failure with a sound and an error packet. Only
 * after every check passes is gold removed, the effect applied and the item's use statistic
 * increased. Per-spell ranges, costs, durations, damage and the friendly-fire switch are all read
 * from SpellConfig's static fields, and each SpellType picks its own values through the switches
 * at the end.
 */
package com.evteto.spells;

import com.evteto.core.team.KeeperTeams;
import com.evteto.spells.network.SpellNetworking;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SpellCaster {
    /**
     * Upper bound on the aim ray, so a configured target range above 128 is never reached.
     */
    private static final double MAX_DETECTION_RANGE = 128.0;

    private SpellCaster() {
    }

    /**
     * Every check runs before any gold is taken, so a failed cast costs nothing.
     */
    public static void cast(ServerPlayer player, SpellType type, Item spellItem) {
        if (!EvteToSpells.isEnabled(player)) {
            fail(player, "Spells are disabled");
            return;
        }

        KeeperTeams.ensurePlayerTeam(player);
        double range = targetRange(type);
        EntityHitResult hit = findAimedEntity(player);
        if (hit == null) {
            fail(player, "Nothing there");
            return;
        }
        // The distance is measured from the eye to the hit point on the entity, not to the
        // entity's position.
        if (player.m_146892_().m_82554_(hit.m_82450_()) > range) {
            fail(player, "Out of range");
            return;
        }
        Entity entity = hit.m_82443_();
        if (!(entity instanceof LivingEntity target) || !isValidTarget(player, target, type)) {
            fail(player, "Invalid target");
            return;
        }

        // A cost of zero or less always passes, and consumeFrom then removes nothing. When the
        // creative flag is set, gold is neither counted nor taken. Both tests read the same flag,
        // so they cannot disagree.
        int cost = rawGoldCost(type);
        if (!player.m_150110_().f_35937_ && countRawGold(player) < cost) {
            fail(player, "Not enough gold");
            return;
        }
        if (!player.m_150110_().f_35937_) {
            consumeRawGold(player, cost);
        }

        apply(player, target, type);
        // The statistic is keyed by the item passed in and is only increased after a successful
        // apply.
        player.m_36246_(Stats.f_12982_.m_12902_(spellItem));
    }

    /**
     * Casts a block ray first and shortens the entity search to the block hit, so nothing behind a
     * wall is chosen; for example, a wall 10 blocks away gives a range of 10 and a squared limit
     * of 100. Returns null when no entity passes the filter.
     */
    private static EntityHitResult findAimedEntity(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 fullEnd = eye.m_82549_(look.m_82490_(MAX_DETECTION_RANGE));
        // Fluids are ignored, so water or lava does not cut the ray short.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                eye, fullEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double detectionRange = blockHit.m_6662_() == HitResult.Type.MISS
                ? MAX_DETECTION_RANGE
                : Math.sqrt(eye.m_82557_(blockHit.m_82450_()));
        Vec3 end = eye.m_82549_(look.m_82490_(detectionRange));
        // The player's box is stretched along the look vector by the shortened range and grown by
        // 1 on every side.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(detectionRange)).m_82400_(1.0);
        return ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                searchBox,
                entity -> entity != player && entity.m_6087_() && !entity.m_5833_(),
                detectionRange * detectionRange);
    }

    /**
     * Targets failing either state check are rejected before anything else. With friendly fire on,
     * every other living target passes, armor stands included. Otherwise lightning needs a
     * non-friendly target and the other three spells need a friendly one.
     */
    private static boolean isValidTarget(ServerPlayer player, LivingEntity target, SpellType type) {
        if (!target.m_6084_() || target.m_213877_()) {
            return false;
        }
        if (SpellConfig.friendlyFireEnabled) {
            return true;
        }
        if (target instanceof ArmorStand) {
            return false;
        }
        if (type == SpellType.LIGHTNING) {
            return !KeeperTeams.areFriendly(player, target);
        }
        return KeeperTeams.areFriendly(player, target);
    }

    private static void apply(ServerPlayer player, LivingEntity target, SpellType type) {
        switch (type) {
            case STRENGTH -> {
                applyStrength(target);
                player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11739_,
                        SoundSource.PLAYERS, 0.8F, 1.0F);
            }
            case SPEED -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19596_,
                        SpellConfig.speedDurationTicks, SpellConfig.speedAmplifier));
                player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11739_,
                        SoundSource.PLAYERS, 0.8F, 1.2F);
            }
            case HEAL -> {
                heal(player.m_284548_(), target);
            }
            case LIGHTNING -> summonLightning(player, target);
        }
    }

    /**
     * Records whether the effect was already present and the attack damage value before applying
     * it, so the two can be compared afterwards.
     */
    private static void applyStrength(LivingEntity target) {
        AttributeInstance attackDamage = target.m_21051_(Attributes.f_22281_);
        boolean alreadyHadStrength = target.m_21023_(MobEffects.f_19600_);
        // A target without the attribute counts as 0 and never gets the fallback.
        double damageBefore = attackDamage == null ? 0.0 : attackDamage.m_22135_();

        target.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
                SpellConfig.strengthDurationTicks, SpellConfig.strengthAmplifier));

        // Add a manual modifier if the effect did not raise attack damage.
        if (attackDamage != null && !alreadyHadStrength && attackDamage.m_22135_() <= damageBefore + 0.0001) {
            // The fallback amount is 3 per effect level, so amplifier 0 gives 3.0 and amplifier 1
            // gives 6.0.
            SpellStrengthEvents.addFallbackModifier(target, attackDamage,
                    3.0 * (SpellConfig.strengthAmplifier + 1), SpellConfig.strengthDurationTicks);
        }
    }

    /**
     * Particles are placed at 70% of the target's height.
     */
    private static void heal(ServerLevel level, LivingEntity target) {
        target.m_5634_((float) SpellConfig.healAmount);
        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7,
                target.m_20189_(), 8, 0.35, 0.35, 0.35, 0.08);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.55F, 1.35F);
    }

    private static void summonLightning(ServerPlayer player, LivingEntity target) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(player.m_284548_());
        // If the bolt cannot be created, the method returns without effect and without a further
        // error.
        if (lightning == null) {
            return;
        }
        lightning.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // The bolt is given the caster's team and the caster is passed to it before it is added to
        // the level.
        KeeperTeams.copyTeam(player, lightning);
        lightning.m_20879_(player);
        // With friendly fire on, the bolt itself carries lightningDamage. Otherwise the bolt is
        // visual only and only the aimed target is hurt, directly after the bolt is added.
        if (SpellConfig.friendlyFireEnabled) {
            lightning.setDamage((float) SpellConfig.lightningDamage);
        } else {
            lightning.m_20874_(true);
        }
        player.m_284548_().m_7967_(lightning);

        if (!SpellConfig.friendlyFireEnabled) {
            // This damage is applied directly to the aimed target only, so nearby entities take
            // none.
            target.m_6469_(target.m_269291_().m_269548_(), (float) SpellConfig.lightningDamage);
        }
    }

    /**
     * Plays the failure sound at the caster's own position and sends the message only to that
     * player.
     */
    private static void fail(ServerPlayer player, String message) {
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        SpellNetworking.sendError(player, message);
    }

    /**
     * Sums raw gold across the main inventory list and the offhand list; other slots are not
     * counted.
     */
    private static int countRawGold(ServerPlayer player) {
        int count = 0;
        Inventory inventory = player.m_150109_();
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_150930_(Items.f_151053_)) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : inventory.f_35976_) {
            if (stack.m_150930_(Items.f_151053_)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Gold is taken from the main inventory first, then any remainder from the offhand. These are
     * the same two lists countRawGold sums.
     */
    private static void consumeRawGold(ServerPlayer player, int amount) {
        int remaining = amount;
        Inventory inventory = player.m_150109_();
        remaining = consumeFrom(inventory.f_35974_, remaining);
        consumeFrom(inventory.f_35976_, remaining);
        // Called once after both lists have been changed.
        inventory.m_6596_();
    }

    /**
     * Returns what is still owed. For example, a cost of 5 with main stacks of 3 and 4 removes 3,
     * then 2, and returns 0 before the offhand is visited.
     */
    private static int consumeFrom(List<ItemStack> stacks, int amount) {
        int remaining = amount;
        for (ItemStack stack : stacks) {
            if (remaining <= 0) {
                break;
            }
            if (stack.m_150930_(Items.f_151053_)) {
                int removed = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(removed);
                remaining -= removed;
            }
        }
        return remaining;
    }

    /**
     * Each enum switch here and in rawGoldCost has no default, so a new SpellType fails to compile
     * until a case is added to both.
     */
    private static double targetRange(SpellType type) {
        return switch (type) {
            case STRENGTH -> SpellConfig.strengthTargetRange;
            case SPEED -> SpellConfig.speedTargetRange;
            case HEAL -> SpellConfig.healTargetRange;
            case LIGHTNING -> SpellConfig.lightningTargetRange;
        };
    }

    private static int rawGoldCost(SpellType type) {
        return switch (type) {
            case STRENGTH -> SpellConfig.strengthCostRawGold;
            case SPEED -> SpellConfig.speedCostRawGold;
            case HEAL -> SpellConfig.healCostRawGold;
            case LIGHTNING -> SpellConfig.lightningCostRawGold;
        };
    }
}
