/*
 * Holds the high-res icon flag and the debug flag as static state that item model predicates read
 * on every evaluation. applyIconSettings replaces both flags, and resolveModelProperty turns the
 * high-res flag into 1.0 or 0.0. When debug is on, resolveModelProperty also logs once per item id
 * which texture path that value selects and whether the resource exists. logPropertyRegistration
 * records how many items got the property, and later debug logs repeat that count.
 */
package com.evteto.spells.client;

import com.evteto.spells.EvteToSpells;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Small bridge between configuration and client-only rendering code. */
public final class SpellClientConfig {
    private static boolean highResEnabled;
    private static boolean debugEnabled;
    /**
     * Stays 0 until logPropertyRegistration runs, so an applyIconSettings log written before
     * registration reports 0.
     */
    private static int registeredItemPropertyCount;
    /**
     * Item ids already logged; it is cleared whenever either flag changes, so each item logs once
     * more under the new settings.
     */
    private static final Set<ResourceLocation> LOGGED_ITEMS = new HashSet<>();

    private SpellClientConfig() {}

    public static void applyIconSettings(boolean newHighResEnabled, boolean newDebugEnabled, String source) {
        boolean changed = highResEnabled != newHighResEnabled || debugEnabled != newDebugEnabled;
        highResEnabled = newHighResEnabled;
        debugEnabled = newDebugEnabled;
        if (changed) LOGGED_ITEMS.clear();

        if (debugEnabled) {
            EvteToSpells.LOGGER.info(
                    "[SpellIconDebug] Client settings from {}: enableHighRes={}, propertyValue={}, registeredItemProperties={}",
                    source, highResEnabled, highResEnabled ? 1.0F : 0.0F, registeredItemPropertyCount);
        }
    }

    public static float resolveModelProperty(ItemStack stack) {
        if (debugEnabled) {
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (LOGGED_ITEMS.add(itemId)) {
                // With high-res on, an item whose path is "fireball" resolves to
                // evteto_spells:textures/item/fireball_512.png, and with it off to
                // fireball_16.png.
                String suffix = highResEnabled ? "512" : "16";
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("evteto_spells",
                        "textures/item/" + itemId.m_135815_() + "_" + suffix + ".png");
                // Only whether the lookup's Optional holds a value is logged; the result does not
                // affect the returned property.
                boolean texturePresent = Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent();
                EvteToSpells.LOGGER.info(
                        "[SpellIconDebug] Model predicate evaluated for {}: value={}, selectedTexture={}, resourcePresent={}",
                        itemId, highResEnabled ? 1.0F : 0.0F, texture, texturePresent);
            }
        }
        return highResEnabled ? 1.0F : 0.0F;
    }

    public static void logPropertyRegistration(int count) {
        // The count is kept even with debug off, so it is available if debug is turned on later.
        registeredItemPropertyCount = count;
        if (debugEnabled) {
            EvteToSpells.LOGGER.info("[SpellIconDebug] Registered evteto_spells:high_res for {} spell item(s)",
                    count);
        }
    }
}
