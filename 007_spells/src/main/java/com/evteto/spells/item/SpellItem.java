/*
 * Defines an item that carries one fixed SpellType and, when used, passes that type and the item
 * itself to SpellCaster.cast. If EvteToSpells reports the mod disabled for the level, use returns
 * at once without casting. Otherwise the cast happens only for a ServerPlayer, and the result
 * holder is built from the stack and the level flag.
 */
package com.evteto.spells.item;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.SpellCaster;
import com.evteto.spells.SpellType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SpellItem extends Item {
	/**
	 * Set once in the constructor and exposed through type(), so packet-driven casts resolve the
	 * same spell as direct use.
	 */
	private final SpellType type;

	public SpellItem(SpellType type, Properties properties) {
		super(properties);
		this.type = type;
	}

	public SpellType type() {
		return type;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (!EvteToSpells.isEnabled(level))
			return InteractionResultHolder.m_19100_(stack);
		// The cast runs only on the server side and only when the user is a ServerPlayer.
		if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
			SpellCaster.cast(serverPlayer, type, this);
		}
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}
}
