/*
 * During client setup, pushes the configured high-res and debug flags into SpellClientConfig. It
 * then registers an evteto_spells:high_res item property on every spell item, with each value
 * computed by SpellClientConfig.resolveModelProperty.
 */
package com.evteto.spells.client;

import com.evteto.spells.SpellConfig;
import com.evteto.spells.registry.SpellItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Registers the client-side model selector used by high-resolution spell icons. */
@Mod.EventBusSubscriber(modid = "evteto_spells", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpellClientItemEvents {
    private SpellClientItemEvents() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Runs directly in the event, before the queued work, so any debug log written here
        // reports 0 registered properties.
        SpellClientConfig.applyIconSettings(SpellConfig.enableHighRes, SpellConfig.debugSpellIconUpdateEneabled,
                "client config during setup");
        // enqueueWork defers the registration to run later on the main thread rather than on the
        // thread that delivers the setup event.
        event.enqueueWork(() -> {
            ResourceLocation highResProperty = ResourceLocation.fromNamespaceAndPath("evteto_spells", "high_res");
            // The predicate reads static state on each evaluation, so a later applyIconSettings
            // call changes the chosen model without registering again.
            SpellItems.all().forEach(item -> ItemProperties.register(item.get(), highResProperty,
                    (stack, level, entity, seed) -> SpellClientConfig.resolveModelProperty(stack)));
            // The count is the size of the same collection registered above, one property per
            // spell item.
            SpellClientConfig.logPropertyRegistration(SpellItems.all().size());
        });
    }
}
