/*
 * Registers the economy mod's two recipe serializers through a deferred register. register must be
 * given the mod event bus before either RegistryObject is read, for example when KeeperTorchRecipe
 * returns KEEPER_TORCH.get() as its serializer.
 */
package com.evteto.economy.registry;

import com.evteto.economy.EvteToEconomy;
import com.evteto.economy.recipe.CurrencyConversionRecipe;
import com.evteto.economy.recipe.KeeperTorchRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EconomyRecipeSerializers {
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, EvteToEconomy.MOD_ID);

    public static final RegistryObject<RecipeSerializer<CurrencyConversionRecipe>> CURRENCY_CONVERSION =
            SERIALIZERS.register("currency_conversion", CurrencyConversionRecipe.Serializer::new);
    /**
     * Registered in this mod's namespace under keeper_torch, the name recipe JSON uses as its
     * type.
     */
    public static final RegistryObject<RecipeSerializer<KeeperTorchRecipe>> KEEPER_TORCH =
            SERIALIZERS.register("keeper_torch", KeeperTorchRecipe.Serializer::new);

    private EconomyRecipeSerializers() {
    }

    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
    }
}
