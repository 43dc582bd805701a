// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 pos;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 pos, Entity entity, int permissionLevel, String textName, boolean silent) {
        this.server = server;
        this.level = level;
        this.pos = pos;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(Component.m_237113_("A player is required to run this command here"));
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return pos;
    }

    public String m_81368_() {
        return textName;
    }

    private void tell(Component message) {
        if (silent) return;
        if (entity instanceof Player player) player.m_5661_(message, false);
        else LOGGER.info(message.getString());
    }

    /**
     * Sent without styling here; the game shows failure messages in red.
     */
    public void m_81352_(Component message) {
        tell(message);
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Component text = message.get();
        tell(text);
        if (!broadcastToOps) return;
        Component broadcast = Component.m_237113_("[" + textName + ": " + text.getString() + "]");
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // This stub chooses other players whose permission level is 2 or more. The game
            // instead checks operator status and the feedback and admin-logging game rules, and it
            // sends the broadcast in grey italics.
            if (player != entity && player.permissionLevel >= 2) player.m_5661_(broadcast, false);
        }
    }

    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, pos, entity, permissionLevel, textName, true);
    }

    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(server, level, pos, entity, permission, textName, silent);
    }

    public CommandSourceStack m_81327_(ServerLevel newLevel) {
        return new CommandSourceStack(server, newLevel, pos, entity, permissionLevel, textName, silent);
    }
}
