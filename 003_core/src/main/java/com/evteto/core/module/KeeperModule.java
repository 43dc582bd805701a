/*
 * Defines the fixed set of feature modules, each with a lowercase id, a display name and the ids
 * it requires, and resolves requested id lists into dependency-complete sets. normalizeEnabled
 * maps raw ids to constants through fromId, then enableWithDependencies walks requirements
 * depth-first into one shared insertion-ordered set. dependentsOf answers the reverse question
 * through requiresTransitively, with a fresh visited set for each candidate. Ids are matched after
 * trimming and lowercasing, so callers may pass user-typed text.
 */
package com.evteto.core.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Requirement lists hold ids rather than constants and are resolved with fromId at use, so an id
 * with no matching constant is ignored by both walks.
 */
public enum KeeperModule {
    CORE("keepercore", "KeeperCore", List.of()),
    TRAPS("evteto_traps", "Traps", List.of("keepercore")),
    SPELLS("evteto_spells", "Spells", List.of("keepercore")),
    VILLAGERS("evteto", "Villagers", List.of("keepercore")),
    GAME_MODE("evteto_game_mode", "Game Mode", List.of("keepercore")),
    ECONOMY("evteto_economy", "Economy", List.of("keepercore")),
    PVE("evteto_pve", "PVE", List.of("evteto_game_mode")),
    TELEPORTER("evteto_teleporter", "Teleporter", List.of("keepercore"));

    private final String id;
    private final String displayName;
    private final List<String> requiredModuleIds;

    KeeperModule(String id, String displayName, List<String> requiredModuleIds) {
        this.id = id;
        this.displayName = displayName;
        // List.copyOf stores an unmodifiable list, so requiredModuleIds() can return it directly
        // without callers being able to change it.
        this.requiredModuleIds = List.copyOf(requiredModuleIds);
    }

    public String id() {
        return this.id;
    }

    public String displayName() {
        return this.displayName;
    }

    public List<String> requiredModuleIds() {
        return this.requiredModuleIds;
    }

    public static List<KeeperModule> menuOrder() {
        // Menu order differs from declaration order: CORE comes last, after every feature module.
        return List.of(TRAPS, SPELLS, VILLAGERS, GAME_MODE, ECONOMY, PVE, TELEPORTER, CORE);
    }

    public static Set<String> allIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (KeeperModule module : values()) {
            ids.add(module.id);
        }
        // Set.copyOf returns an unmodifiable set with unspecified iteration order, so the
        // LinkedHashSet ordering does not survive into the result.
        return Set.copyOf(ids);
    }

    /**
     * Null input gives an empty set. Unknown ids are dropped, duplicates collapse, and every
     * requirement is added. For example, ["PVE "] gives {evteto_pve, evteto_game_mode,
     * keepercore}.
     */
    public static Set<String> normalizeEnabled(Collection<String> requestedIds) {
        LinkedHashSet<String> enabled = new LinkedHashSet<>();
        if (requestedIds != null) {
            for (String requestedId : requestedIds) {
                KeeperModule module = fromId(requestedId);
                if (module != null) {
                    enableWithDependencies(module, enabled);
                }
            }
        }

        return Set.copyOf(enabled);
    }

    /**
     * Lists direct and indirect dependents in declaration order, never the module itself. For
     * example, "evteto_game_mode" gives [evteto_pve].
     */
    public static List<String> dependentsOf(String moduleId) {
        String normalizedId = normalizeId(moduleId);
        List<String> dependents = new ArrayList<>();
        for (KeeperModule module : values()) {
            // Each candidate gets a new visited set, so one module's walk cannot hide branches
            // from the next. For example, "keepercore" yields every module except CORE, with PVE
            // found through evteto_game_mode.
            if (requiresTransitively(module, normalizedId, new LinkedHashSet<>())) {
                dependents.add(module.id);
            }
        }
        return List.copyOf(dependents);
    }

    public static KeeperModule fromId(String id) {
        String normalizedId = normalizeId(id);
        for (KeeperModule module : values()) {
            if (module.id.equals(normalizedId)) {
                return module;
            }
        }
        // Null, blank and unknown ids give null rather than an exception, and the callers here
        // skip null results.
        return null;
    }

    private static void enableWithDependencies(KeeperModule module, Set<String> enabled) {
        // Set.add returning false means the id is already enabled, which stops repeated work and
        // ends any cycle in the requirements.
        if (!enabled.add(module.id)) {
            return;
        }

        for (String requiredId : module.requiredModuleIds) {
            KeeperModule required = fromId(requiredId);
            if (required != null) {
                enableWithDependencies(required, enabled);
            }
        }
    }

    private static boolean requiresTransitively(KeeperModule module, String requiredId, Set<String> visited) {
        // Marking before checking prevents revisiting a module reached by two paths; a revisit
        // answers false and leaves the decision to the other branch.
        if (!visited.add(module.id)) {
            return false;
        }
        if (module.requiredModuleIds.contains(requiredId)) {
            return true;
        }
        for (String dependencyId : module.requiredModuleIds) {
            KeeperModule dependency = fromId(dependencyId);
            if (dependency != null && requiresTransitively(dependency, requiredId, visited)) {
                return true;
            }
        }
        return false;
    }

    private static String normalizeId(String id) {
        // Locale.ROOT keeps lowercasing independent of the system locale; for example, "
        // Evteto_PVE " becomes "evteto_pve". Null becomes an empty id, which matches no constant.
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }
}
