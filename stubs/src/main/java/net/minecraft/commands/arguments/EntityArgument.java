// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.util.UUID;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        PlayerList players = context.getSource().m_81377_().m_6846_();
        // Here @p gives the source itself, not the nearest player as in the game. Other selectors
        // go to the name lookup unresolved.
        ServerPlayer player = target.equals("@s") || target.equals("@p")
                ? context.getSource().m_81373_() instanceof ServerPlayer self ? self : null
                : players.m_11255_(target);
        if (player == null && target.length() == 36) {
            try {
                player = players.m_11259_(UUID.fromString(target));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (player == null) throw new CommandSyntaxException(Component.m_237113_("No player was found"));
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.cursor;
        if (reader.canRead() && reader.peek() == '@') reader.cursor++;
        reader.readUnquotedString();
        if (reader.cursor == start) throw reader.error("Expected name or UUID");
        return reader.string.substring(start, reader.cursor);
    }
}
