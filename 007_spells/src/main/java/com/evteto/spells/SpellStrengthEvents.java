/*
 * Adds an attack damage modifier under one fixed UUID and records the game time at which it should
 * end in the entity's persistent data under an EvteToSpells compound. Every living tick checks
 * that record and removes the modifier and the timestamp once the time is reached, or at once when
 * EvteToSpells.isEnabled is false for the entity.
 */
package com.evteto.spells;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_spells")
public final class SpellStrengthEvents {
    private static final String ROOT_TAG = "EvteToSpells";
    private static final String FALLBACK_UNTIL_TAG = "StrengthFallbackUntil";
    /**
     * One fixed ID means a recast replaces the modifier instead of stacking a second one.
     */
    private static final UUID FALLBACK_MODIFIER_ID = UUID.fromString("2bb17f96-3ca4-4f31-9f03-4b9cf65ce6d6");

    private SpellStrengthEvents() {
    }

    public static void addFallbackModifier(LivingEntity target, AttributeInstance attackDamage, double amount, int durationTicks) {
        // Dropping any modifier with this ID first keeps a recast from colliding with the one
        // already applied.
        attackDamage.m_22120_(FALLBACK_MODIFIER_ID);
        attackDamage.m_22118_(new AttributeModifier(
                FALLBACK_MODIFIER_ID,
                "EvteTo Strength",
                amount,
                AttributeModifier.Operation.ADDITION
        ));

        CompoundTag spellData = target.getPersistentData().m_128469_(ROOT_TAG);
        // The end time is the current game time plus the duration, so at time 1000 with 600 ticks
        // the modifier goes on the first tick at or after 1600.
        spellData.m_128356_(FALLBACK_UNTIL_TAG, target.m_9236_().m_46467_() + durationTicks);
        // Writing the compound back ensures it is stored even when it was freshly created because
        // none existed yet.
        target.getPersistentData().m_128365_(ROOT_TAG, spellData);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        CompoundTag spellData = target.getPersistentData().m_128469_(ROOT_TAG);

        // A disabled entity loses the modifier regardless of how much time remains.
        if (!EvteToSpells.isEnabled(target)) {
            removeFallbackModifier(target, spellData);
            return;
        }

        if (spellData.m_128441_(FALLBACK_UNTIL_TAG) && target.m_9236_().m_46467_() >= spellData.m_128454_(FALLBACK_UNTIL_TAG)) {
            removeFallbackModifier(target, spellData);
        }
    }

    private static void removeFallbackModifier(LivingEntity target, CompoundTag spellData) {
        // Without a recorded end time there is nothing of ours to remove.
        if (!spellData.m_128441_(FALLBACK_UNTIL_TAG)) {
            return;
        }

        AttributeInstance attackDamage = target.m_21051_(Attributes.f_22281_);
        if (attackDamage != null) {
            attackDamage.m_22120_(FALLBACK_MODIFIER_ID);
        }
        spellData.m_128473_(FALLBACK_UNTIL_TAG);
        // The root compound is removed once empty so no empty tag stays in the entity's data.
        if (spellData.m_128456_()) {
            target.getPersistentData().m_128473_(ROOT_TAG);
        } else {
            target.getPersistentData().m_128365_(ROOT_TAG, spellData);
        }
    }
}
