/*
 * Holds the client's copy of the enabled module ids, starting with every id and replaced as a
 * whole when the server sends a new list.
 */
package com.evteto.core.module;

import java.util.Collection;
import java.util.Set;

public final class KeeperModuleClientState {
    /**
     * Volatile plus whole-set replacement lets readers on other threads see either the old set or
     * the new one. Lookups in isEnabled are exact and do not trim or lowercase.
     */
    private static volatile Set<String> enabledModuleIds = KeeperModule.allIds();

    private KeeperModuleClientState() {
    }

    public static boolean isEnabled(String moduleId) {
        return enabledModuleIds.contains(moduleId);
    }

    public static void replace(Collection<String> enabledModules) {
        enabledModuleIds = KeeperModule.normalizeEnabled(enabledModules);
    }

    public static Set<String> enabledModules() {
        return enabledModuleIds;
    }
}
