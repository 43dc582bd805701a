/*
 * Registers four spell items in the evteto_spells namespace through a deferred register, each a
 * SpellItem bound to one SpellType. The static fields exist once the class loads, but they resolve
 * to items only after register(modEventBus) has attached the deferred register to the mod bus and
 * registration has run. all() returns those same four entries in a fixed order.
 */
package com.evteto.spells.registry;

import com.evteto.spells.SpellType;
import com.evteto.spells.item.SpellItem;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SpellItems {
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
			"evteto_spells");

	public static final RegistryObject<Item> STRENGTH_SPELL = register("strength_spell", SpellType.STRENGTH);
	public static final RegistryObject<Item> SPEED_SPELL = register("speed_spell", SpellType.SPEED);
	public static final RegistryObject<Item> LIGHTNING_SPELL = register("lightning_spell", SpellType.LIGHTNING);
	public static final RegistryObject<Item> HEAL_SPELL = register("heal_spell", SpellType.HEAL);

	private SpellItems() {
	}

	public static void register(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
	}

	/**
	 * List.of returns an immutable list. A new spell field must also be added here, or callers of
	 * all() will not see it.
	 */
	public static List<RegistryObject<Item>> all() {
		return List.of(STRENGTH_SPELL, SPEED_SPELL, LIGHTNING_SPELL, HEAL_SPELL);
	}

	private static RegistryObject<Item> register(String name, SpellType type) {
		// Each supplier builds a new SpellItem whose properties have m_41487_(1) applied. The
		// lambda captures type, so each registry entry keeps its own spell.
		return ITEMS.register(name, () -> new SpellItem(type, new Item.Properties().m_41487_(1)));
	}
}
