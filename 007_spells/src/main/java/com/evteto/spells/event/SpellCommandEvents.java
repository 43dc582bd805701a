/*
 * Registers the keeper_spells_config command, which reads and writes SpellConfig entries. It is
 * open only to sources passing m_6761_(2). The list subcommand pages through listConfigEntries
 * fifty at a time from a 1-based start line, and get prints a single entry. The set subcommand
 * writes through setConfigEntry, then triggers follow-up work for the icon and high-res keys. Each
 * handler returns a count as the command result, and returns 0 on failure.
 */
package com.evteto.spells.event;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.SpellConfig;
import com.evteto.spells.network.SpellNetworking;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_spells")
public final class SpellCommandEvents {
    /**
     * Number of entries shown by one list call.
     */
    private static final int PAGE_SIZE = 50;

    private SpellCommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Tree: list [start_line ≥ 1], get <key>, set <key> <value>. The key is a single word, and
        // the value is greedy, so it takes the rest of the line, spaces included.
        event.getDispatcher().register(Commands.m_82127_("keeper_spells_config")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("list")
                        .executes(context -> list(context, 1))
                        .then(Commands.m_82129_("start_line", IntegerArgumentType.integer(1))
                                .executes(context -> list(context, IntegerArgumentType.getInteger(context, "start_line")))))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(context -> get(context, StringArgumentType.getString(context, "key")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .executes(context -> set(context, StringArgumentType.getString(context, "key"), StringArgumentType.getString(context, "value"))))))
        );
    }

    private static int list(CommandContext<CommandSourceStack> context, int startLine) {
        List<SpellConfig.ConfigEntry> entries = SpellConfig.listConfigEntries();
        // Converts the 1-based start line to an index and clamps it to the last entry. With 30
        // entries and start_line 100, startIndex is 29 and end is 30, so the header reads "30-30".
        // With no entries, startIndex is 0 and end is 0, giving "1-0 of 0" and a result of 0.
        int startIndex = Math.min(startLine - 1, Math.max(entries.size() - 1, 0));
        // With 120 entries and start_line 51, index 50 is the start and end is 100, so the page
        // shows entries 51-100.
        int end = Math.min(startIndex + PAGE_SIZE, entries.size());
        StringBuilder message = new StringBuilder("EvteTo Spells config values ")
                .append(startIndex + 1)
                .append("-")
                .append(end)
                .append(" of ")
                .append(entries.size())
                .append(":");

        for (int index = startIndex; index < end; index++) {
            SpellConfig.ConfigEntry entry = entries.get(index);
            message.append("\n")
                    .append(entry.key())
                    .append(" = ")
                    .append(entry.value())
                    .append(" (")
                    .append(entry.type())
                    .append(")");
        }

        // The false flag means the listing goes only to the caller and is not broadcast to other
        // operators.
        context.getSource().m_288197_(() -> Component.m_237113_(message.toString()), false);
        // Returns how many entries were shown on this page.
        return end - startIndex;
    }

    private static int get(CommandContext<CommandSourceStack> context, String key) {
        Optional<SpellConfig.ConfigEntry> entry = SpellConfig.getConfigEntry(key);
        if (entry.isEmpty()) {
            // Unknown keys are reported as a failure with result 0.
            context.getSource().m_81352_(Component.m_237113_("Unknown EvteTo Spells config key: " + key));
            return 0;
        }

        SpellConfig.ConfigEntry value = entry.get();
        context.getSource().m_288197_(
                () -> Component.m_237113_(value.key() + " = " + value.value() + " (" + value.type() + ")"),
                false);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> context, String key, String rawValue) {
        try {
            // Any RuntimeException from parsing or storing the value is caught below, and its
            // message is shown to the caller.
            SpellConfig.ConfigEntry value = SpellConfig.setConfigEntry(key, rawValue);
            // Only when the key has just been turned on: every online player is passed to
            // ensureSpellIcons. Turning the key off does not remove existing icons.
            if ("keep_spell_icons".equals(key) && SpellConfig.keepSpellIcons) {
                context.getSource().m_81377_().m_6846_().m_11314_().forEach(SpellIconEvents::ensureSpellIcons);
            }
            // Key names are matched exactly, including the spelling of
            // debugSpellIconUpdateEneabled. The debug line depends on the flag's value after this
            // set.
            if ("enableHighRes".equals(key) || "debugSpellIconUpdateEneabled".equals(key)) {
                if (SpellConfig.debugSpellIconUpdateEneabled) {
                    EvteToSpells.LOGGER.info("[SpellIconDebug] Config command set {}={}; broadcasting icon settings", key, value.value());
                }
                SpellNetworking.broadcastHighRes(context.getSource().m_81377_());
            }
            // The true flag broadcasts the change to operators, and the message names the config
            // file that was written.
            context.getSource().m_288197_(
                    () -> Component.m_237113_(value.key() + " = " + value.value() + " (" + value.type() + ")\nConfig file edited: " + SpellConfig.configFilePath()),
                    true);
            return 1;
        } catch (RuntimeException exception) {
            context.getSource().m_81352_(Component.m_237113_("Could not set EvteTo Spells config " + key + ": " + exception.getMessage()));
            return 0;
        }
    }
}
