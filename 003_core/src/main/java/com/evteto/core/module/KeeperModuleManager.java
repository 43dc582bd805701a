/*
 * Tracks the enabled modules for each server and answers enabled checks for a server, a level or
 * an entity. Stored sets pass through KeeperModule.normalizeEnabled. A null server, or one with no
 * stored set, counts as having all modules enabled. Level checks go to KeeperModuleClientState
 * when m_5776_ is true, and to the level's server otherwise.
 */
package com.evteto.core.module;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class KeeperModuleManager {
    /**
     * Weak keys let an entry for a discarded server be collected even if clear is never called,
     * and the synchronized wrapper covers access from several threads.
     */
    private static final Map<MinecraftServer, Set<String>> ENABLED_BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private KeeperModuleManager() {
    }

    public static void setEnabledModules(MinecraftServer server, Collection<String> enabledModuleIds) {
        if (server != null) {
            ENABLED_BY_SERVER.put(server, KeeperModule.normalizeEnabled(enabledModuleIds));
        }
    }

    public static Set<String> enabledModules(MinecraftServer server) {
        if (server == null) {
            return KeeperModule.allIds();
        }
        return ENABLED_BY_SERVER.getOrDefault(server, KeeperModule.allIds());
    }

    public static boolean isEnabled(MinecraftServer server, String moduleId) {
        return enabledModules(server).contains(moduleId);
    }

    public static boolean isEnabled(LevelAccessor level, String moduleId) {
        if (level instanceof Level concreteLevel) {
            return concreteLevel.m_5776_()
                    ? KeeperModuleClientState.isEnabled(moduleId)
                    : isEnabled(concreteLevel.m_7654_(), moduleId);
        }
        // A LevelAccessor that is not a Level cannot be resolved to a server or the client state,
        // so it counts as enabled.
        return true;
    }

    public static boolean isEnabled(Entity entity, String moduleId) {
        // A null entity counts as enabled.
        return entity == null || isEnabled(entity.m_9236_(), moduleId);
    }

    public static void clear(MinecraftServer server) {
        if (server != null) {
            ENABLED_BY_SERVER.remove(server);
        }
    }
}
