/*
 * Brigadier commands for the PVE module, each registered under two spellings: a toggle that stores
 * the enabled flag in PveSavedData and reports a PveRuntime summary, and a config command whose
 * list, get and set subcommands read and edit values through PveConfig. Every handler returns 0 on
 * failure; list returns the number of entries shown and the others return 1 on success.
 */
package com.evteto.pve;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the PVE toggle and the config commands. Every root literal requires permission level 2.
 */
@Mod.EventBusSubscriber(modid = EvteToPve.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PveCommands {
    /**
     * Largest number of config entries one list reply shows.
     */
    private static final int CONFIG_LIST_PAGE_SIZE = 50;

    private PveCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The toggle takes one word, so values containing spaces fail to parse before setEnabled
        // runs.
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.m_82127_("Keeper_EnablePVE")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("enabled", StringArgumentType.word())
                        .executes(PveCommands::setEnabled));
        event.getDispatcher().register(command);

        // Same tree under a lowercase name, handled by the same method.
        LiteralArgumentBuilder<CommandSourceStack> lowercaseAlias = Commands.m_82127_("keeper_enablepve")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("enabled", StringArgumentType.word())
                        .executes(PveCommands::setEnabled));
        event.getDispatcher().register(lowercaseAlias);

        event.getDispatcher().register(configCommand("keeper_pve_config"));
        event.getDispatcher().register(configCommand("Keeper_PVE_config"));
    }

    /**
     * Builds one config tree for the given root name; list works with or without start_line
     * (default 1), key is a single word and value is greedy, so a value may contain spaces.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> configCommand(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("list")
                        .executes(context -> listConfig(context, 1))
                        .then(Commands.m_82129_("start_line", IntegerArgumentType.integer(1))
                                .executes(context -> listConfig(context, IntegerArgumentType.getInteger(context, "start_line")))))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(context -> getConfig(context, StringArgumentType.getString(context, "key")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .executes(context -> setConfig(
                                                context,
                                                StringArgumentType.getString(context, "key"),
                                                StringArgumentType.getString(context, "value")
                                        )))));
    }

    private static int setEnabled(CommandContext<CommandSourceStack> context) {
        String value = StringArgumentType.getString(context, "enabled");
        // Checked before parsing because Boolean.parseBoolean gives false for any other text, so
        // an input such as "yes" would otherwise turn PVE off.
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            context.getSource().m_81352_(Component.m_237113_("Expected True or False."));
            return 0;
        }

        boolean enabled = Boolean.parseBoolean(value);
        PveSavedData data = PveSavedData.get(context.getSource().m_81377_());
        data.setEnabled(enabled);

        // Enabling refreshes every active dimension, while disabling only gathers a status report;
        // either report's summary goes into the feedback and the log.
        PveRuntime.RefreshReport report = enabled
                ? PveRuntime.refreshAllActiveDimensions(context.getSource().m_81377_())
                : PveRuntime.status(context.getSource().m_81377_());
        String status = enabled ? "enabled" : "disabled";
        // The true flag marks this feedback for broadcast, unlike the false flag used by list and
        // get.
        context.getSource().m_288197_(
                () -> Component.m_237113_("EvteTo PVE " + status + ". " + report.summary()),
                true
        );
        EvteToPve.LOGGER.info("EvteTo PVE {} by {}. {}", status, context.getSource().m_81368_(), report.summary());
        return 1;
    }

    private static int listConfig(CommandContext<CommandSourceStack> context, int startLine) {
        List<PveConfig.ConfigEntry> entries = PveConfig.listConfigEntries();
        if (entries.isEmpty()) {
            context.getSource().m_288197_(
                    () -> Component.m_237113_("EvteTo PVE has no exposed config values."),
                    false
            );
            return 0;
        }

        // The start is clamped to the last entry; with 120 entries, start_line 500 gives index 119
        // and shows "120-120 of 120", and start_line 51 shows 51-100. The argument's minimum of 1
        // and the empty check above keep the index at 0 or more.
        int startIndex = Math.min(startLine - 1, entries.size() - 1);
        int endExclusive = Math.min(startIndex + CONFIG_LIST_PAGE_SIZE, entries.size());

        StringBuilder text = new StringBuilder()
                .append("EvteTo PVE config values ")
                .append(startIndex + 1)
                .append("-")
                .append(endExclusive)
                .append(" of ")
                .append(entries.size())
                .append(":");
        for (int index = startIndex; index < endExclusive; index++) {
            PveConfig.ConfigEntry entry = entries.get(index);
            text.append("\n")
                    .append(entry.key())
                    .append(" = ")
                    .append(entry.value())
                    .append(" (")
                    .append(entry.type())
                    .append(")");
        }
        context.getSource().m_288197_(() -> Component.m_237113_(text.toString()), false);
        // The result is the number of entries shown, between 1 and 50.
        return endExclusive - startIndex;
    }

    private static int getConfig(CommandContext<CommandSourceStack> context, String key) {
        // An unknown key is reported as an error with result 0 rather than throwing.
        Optional<PveConfig.ConfigEntry> entry = PveConfig.getConfigEntry(key);
        if (entry.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("Unknown EvteTo PVE config key: " + key));
            return 0;
        }

        PveConfig.ConfigEntry configEntry = entry.get();
        context.getSource().m_288197_(
                () -> Component.m_237113_(configEntry.key() + " = " + configEntry.value() + " (" + configEntry.type() + ")"),
                false
        );
        return 1;
    }

    private static int setConfig(CommandContext<CommandSourceStack> context, String key, String value) {
        try {
            // The reply shows the entry as returned by setConfigEntry and the config file path.
            PveConfig.ConfigEntry entry = PveConfig.setConfigEntry(key, value);
            context.getSource().m_288197_(
                    () -> Component.m_237113_(
                            entry.key() + " = " + entry.value() + " (" + entry.type() + ")"
                                    + "\nConfig file edited: " + PveConfig.configFilePath()
                    ),
                    true
            );
            return 1;
        } catch (RuntimeException exception) {
            context.getSource().m_81352_(Component.m_237113_(
                    "Could not set EvteTo PVE config " + key + ": " + exception.getMessage()
            ));
            return 0;
        }
    }
}
