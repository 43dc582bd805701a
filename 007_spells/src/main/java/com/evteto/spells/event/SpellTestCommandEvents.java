/*
 * Registers the KeeperSpells command, gated by m_6761_(2), with two branches. VillagerHealth set
 * <health> changes the max-health base and the current health of every villager in every level.
 * EntityStats <enabled> toggles the caller's entry in EntityStatsDiagnostics and sends the
 * matching overlay state to that player's client. Results are echoed to the source and returned as
 * command counts.
 */
package com.evteto.spells.event;

import com.evteto.spells.network.SpellNetworking;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_spells")
public final class SpellTestCommandEvents {
    private SpellTestCommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(rootCommand("KeeperSpells"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> rootCommand(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .then(villagerHealthCommand())
                .then(entityStatsCommand());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> villagerHealthCommand() {
        return Commands.m_82127_("VillagerHealth")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("health", DoubleArgumentType.doubleArg(1.0D, 100000.0D))
                                .executes(context -> setVillagerHealth(context, DoubleArgumentType.getDouble(context, "health")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> entityStatsCommand() {
        return Commands.m_82127_("EntityStats")
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(context -> setEntityStats(context, BoolArgumentType.getBool(context, "enabled"))));
    }

    private static int setVillagerHealth(CommandContext<CommandSourceStack> context, double health) {
        int changed = 0;
        // Walks every level returned by m_129785_, not just the caller's level.
        for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
            // Search the whole area inside the world border
            for (Villager villager : level.m_45976_(Villager.class, level.m_6857_().m_61946_().m_83215_())) {
                // Villagers without this attribute instance are skipped and not counted.
                AttributeInstance maxHealth = villager.m_21051_(Attributes.f_22276_);
                if (maxHealth == null) {
                    continue;
                }
                // The attribute is changed first, then m_21153_ is called with the same value cast
                // to float.
                maxHealth.m_22100_(health);
                villager.m_21153_((float) health);
                changed++;
            }
        }

        // An effectively final copy of the count, needed for the message lambda.
        int result = changed;
        // Broadcast to operators. The count and the formatted health appear in the message, for
        // example "Set 3 villager(s) to 20.00 health."
        context.getSource().m_288197_(
                () -> Component.m_237113_("Set " + result + " villager(s) to " + format(health) + " health."),
                true);
        return changed;
    }

    private static int setEntityStats(CommandContext<CommandSourceStack> context, boolean enabled) {
        // Only a ServerPlayer source works. The server-side set and the client overlay packet are
        // updated together, so they stay in step.
        if (context.getSource().m_81373_() instanceof ServerPlayer player) {
            EntityStatsDiagnostics.setEnabled(player, enabled);
            SpellNetworking.sendEntityStatsOverlay(player, enabled);
            context.getSource().m_288197_(
                    () -> Component.m_237113_("Entity stats overlay " + (enabled ? "enabled" : "disabled") + "."),
                    false);
            return 1;
        }
        // Console and other non-player sources get a failure result of 0.
        context.getSource().m_81352_(Component.m_237113_("EntityStats must be run by a player because it controls that player's screen."));
        return 0;
    }

    private static String format(double value) {
        // Locale.ROOT with two decimals, so 20 becomes "20.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
