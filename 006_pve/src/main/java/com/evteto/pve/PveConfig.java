/*
 * Defines the mod's common config spec of ranged integer, ranged double and boolean values, and
 * copies their current values into public static fields that other code reads directly. The static
 * initializers run top to bottom: the builder is created first, each value is defined on it, and
 * the spec is built last. A config event for this spec, or a successful setConfigEntry, refreshes
 * the static fields through reloadRuntimeFields. Listing, reading and writing by key go through a
 * reflective map of this class's static config-value fields, keyed by each value's dotted path.
 */
package com.evteto.pve;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/** Configuration for the PVE siege mechanics. */
@Mod.EventBusSubscriber(modid = "evteto_pve", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PveConfig {
  /**
   * Declared before every value field because static initializers run in textual order and each
   * defineInt or defineDouble call uses this builder; placed lower, it would still be null when
   * they run.
   */
  private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

  /**
   * configFilePath resolves this name under the Forge config directory.
   */
  public static final String COMMON_CONFIG_FILE = "evteto-pve-common.toml";
  /**
   * Each define call registers a key, its comment, its default and an inclusive range; here the
   * default is 120 and any value from 1 to 72,000 is accepted.
   */
  private static final ForgeConfigSpec.IntValue HEARTWARD_WANDER_INTERVAL_TICKS = defineInt(
      "heartwardWanderIntervalTicks",
      "Vanilla-style random-stroll interval used between direct heart path requests.", 120, 1,
      72_000);
  private static final ForgeConfigSpec.DoubleValue STUCK_PROGRESS_BLOCKS = defineDouble(
      "stuckProgressBlocks", "Minimum three-dimensional progress required between wander checks.",
      2.0D, 0.0D, 100.0D);
  private static final ForgeConfigSpec.IntValue NON_CREEPER_FAILED_CHECKS = defineInt(
      "nonCreeperFailedChecks",
      "Consecutive failed checks before a non-creeper is discarded.", 3, 1, 100);
  private static final ForgeConfigSpec.IntValue CREEPER_FUSE_TICKS = defineInt(
      "creeperFuseTicks", "Fuse length used by a siege-ignited creeper.", 30, 1, 600);
  private static final ForgeConfigSpec.DoubleValue CREEPER_EXPLOSION_RADIUS = defineDouble(
      "creeperExplosionRadius", "Base radius of a siege-creeper explosion.", 3.2D, 0.1D, 32.0D);
  private static final ForgeConfigSpec.DoubleValue CREEPER_EXPLOSION_Y_OFFSET = defineDouble(
      "creeperExplosionYOffset", "Height above the creeper's feet for a siege explosion.", 4.2D,
      -16.0D, 16.0D);
  private static final ForgeConfigSpec.DoubleValue POWERED_CREEPER_RADIUS_MULTIPLIER =
      defineDouble("poweredCreeperRadiusMultiplier",
          "Radius multiplier for a powered siege creeper.", 1.0D, 0.0D, 8.0D);
  private static final ForgeConfigSpec.IntValue MONSTER_CAP_PER_DIMENSION = defineInt(
      "monsterCapPerDimension",
      "Hard loaded-monster limit in each active PVE dimension.", 75, 1, 100_000);
  private static final ForgeConfigSpec.IntValue MAX_MOBS_INCREMENT_INTERVAL = defineInt(
      "maxMobsIncrementInterval",
      "Ticks between each additional monster allowed until the hard cap is reached.", 6000, 1,
      72_000);
  private static final ForgeConfigSpec.DoubleValue PLAYER_DIFICULTY_SCALE_PERCENT = defineDouble(
      "playerDificultyScalePercent",
      "Per-player percentage scaling for the monster cap and monster-growth interval.", 50.0D, 0.0D,
      100.0D);
  private static final ForgeConfigSpec.IntValue MAX_MOB_DMG_INCREMENT_INTERVAL = defineInt(
      "maxMobDmgIncrementInterval",
      "Ticks between each permanent +1 attack-damage increase for active PVE monsters.", 24_000, 1,
      72_000);
  private static final ForgeConfigSpec.DoubleValue CAP_PLAYER_PROTECTION_RANGE = defineDouble(
      "capPlayerProtectionRange", "Prefer not to discard monsters within this distance of any player.",
      30.0D, 0.0D, 256.0D);
  private static final ForgeConfigSpec.DoubleValue STUCK_DESPAWN_PLAYER_PROTECTION_RANGE =
      defineDouble("stuckDespawnPlayerProtectionRange",
          "Do not stuck-despawn non-creepers within this distance of a player.", 50.0D, 0.0D, 256.0D);
  private static final ForgeConfigSpec.IntValue HOSTILE_SPAWN_MAX_LIGHT = defineInt(
      "hostileSpawnMaxLight",
      "Highest effective local light level that permits natural monster spawning.", 7, 0, 15);
  private static final ForgeConfigSpec.IntValue BASE_SPAWN_COOLDOWN_TICKS = defineInt(
      "baseSpawnCooldownTicks",
      "Initial delay between additional vanilla monster-pack attempts.", 1200, 1, 72_000);
  private static final ForgeConfigSpec.DoubleValue SPAWN_COOLDOWN_DECAY_PER_MINUTE = defineDouble(
      "spawnCooldownDecayPerMinute",
      "Multiplicative cooldown reduction applied each minute PVE remains enabled.", 0.05D, 0.0D,
      0.99D);
  private static final ForgeConfigSpec.IntValue MINIMUM_SPAWN_COOLDOWN_TICKS = defineInt(
      "minimumSpawnCooldownTicks",
      "Lower bound for the additional-spawn cooldown.", 20, 1, 72_000);
  private static final ForgeConfigSpec.DoubleValue DAY_SPAWN_ATTEMPT_MULTIPLIER = defineDouble(
      "daySpawnAttemptMultiplier",
      "Fraction of additional spawn attempts admitted during daytime.", 0.25D, 0.0D, 1.0D);
  /**
   * The one boolean value is defined without a range; setConfigEntry accepts only true or false
   * for it, in any letter case.
   */
  private static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER.comment(
      "Write PVE activation, wandering, stuck, and spawn-light diagnostics to latest.log.").define(
          "debugLogging", true);
  /**
   * Must stay after every define call so the built spec contains all of them.
   */
  public static final ForgeConfigSpec SPEC = BUILDER.build();

  /**
   * Runtime copies read by other code; they hold Java defaults (zero or false) until
   * reloadRuntimeFields first runs, and a direct write to one is not saved and is overwritten on
   * the next reload.
   */
  public static int heartwardWanderIntervalTicks;
  public static double stuckProgressBlocks;
  public static int nonCreeperFailedChecks;
  public static int creeperFuseTicks;
  public static double creeperExplosionRadius;
  public static double creeperExplosionYOffset;
  public static double poweredCreeperRadiusMultiplier;
  public static int monsterCapPerDimension;
  public static int maxMobsIncrementInterval;
  public static double playerDificultyScalePercent;
  public static int maxMobDmgIncrementInterval;
  public static double capPlayerProtectionRange;
  public static double stuckDespawnPlayerProtectionRange;
  public static int hostileSpawnMaxLight;
  public static int baseSpawnCooldownTicks;
  public static double spawnCooldownDecayPerMinute;
  public static int minimumSpawnCooldownTicks;
  public static double daySpawnAttemptMultiplier;
  public static boolean debugLogging;

  private PveConfig() {}

  /**
   * The key is the dotted config path, value is the String.valueOf text of the current value, and
   * type is its simple class name, or "unknown" for null.
   */
  public record ConfigEntry(String key, String value, String type) {}

  public static String configFilePath() {
    return FMLPaths.CONFIGDIR.get().resolve(COMMON_CONFIG_FILE).toAbsolutePath().toString();
  }

  /**
   * Config events on the mod bus can belong to other specs, so the identity check against SPEC
   * limits the refresh to this mod's values.
   */
  @SubscribeEvent
  static void onLoad(final ModConfigEvent event) {
    if (event.getConfig().getSpec() == SPEC) {
      reloadRuntimeFields();
    }
  }

  /**
   * Copies every value once so that callers read plain fields instead of querying the config.
   */
  public static void reloadRuntimeFields() {
    heartwardWanderIntervalTicks = HEARTWARD_WANDER_INTERVAL_TICKS.get();
    stuckProgressBlocks = STUCK_PROGRESS_BLOCKS.get();
    nonCreeperFailedChecks = NON_CREEPER_FAILED_CHECKS.get();
    creeperFuseTicks = CREEPER_FUSE_TICKS.get();
    creeperExplosionRadius = CREEPER_EXPLOSION_RADIUS.get();
    creeperExplosionYOffset = CREEPER_EXPLOSION_Y_OFFSET.get();
    poweredCreeperRadiusMultiplier = POWERED_CREEPER_RADIUS_MULTIPLIER.get();
    monsterCapPerDimension = MONSTER_CAP_PER_DIMENSION.get();
    maxMobsIncrementInterval = MAX_MOBS_INCREMENT_INTERVAL.get();
    playerDificultyScalePercent = PLAYER_DIFICULTY_SCALE_PERCENT.get();
    maxMobDmgIncrementInterval = MAX_MOB_DMG_INCREMENT_INTERVAL.get();
    capPlayerProtectionRange = CAP_PLAYER_PROTECTION_RANGE.get();
    stuckDespawnPlayerProtectionRange = STUCK_DESPAWN_PLAYER_PROTECTION_RANGE.get();
    hostileSpawnMaxLight = HOSTILE_SPAWN_MAX_LIGHT.get();
    baseSpawnCooldownTicks = BASE_SPAWN_COOLDOWN_TICKS.get();
    spawnCooldownDecayPerMinute = SPAWN_COOLDOWN_DECAY_PER_MINUTE.get();
    // The floor is capped at the base cooldown: a minimum of 2000 with a base of 1200 stores 1200,
    // so the floor never exceeds the starting delay.
    minimumSpawnCooldownTicks = Math.min(MINIMUM_SPAWN_COOLDOWN_TICKS.get(),
        baseSpawnCooldownTicks);
    daySpawnAttemptMultiplier = DAY_SPAWN_ATTEMPT_MULTIPLIER.get();
    debugLogging = DEBUG_LOGGING.get();
  }

  /**
   * Values are read live on each call and the entries are sorted by key, so the output order does
   * not depend on reflection order.
   */
  public static List<ConfigEntry> listConfigEntries() {
    return configValues().entrySet().stream().map(entry -> new ConfigEntry(
        entry.getKey(), String.valueOf(entry.getValue().get()), valueType(entry.getValue().get())))
        .sorted(Comparator.comparing(ConfigEntry::key)).toList();
  }

  /**
   * Keys are the dotted paths built in configValues; the builder pushes no path sections, so each
   * key equals the name passed to define, such as "debugLogging".
   */
  public static Optional<ConfigEntry> getConfigEntry(String key) {
    ForgeConfigSpec.ConfigValue<?> value = configValues().get(key);
    if (value == null) {
      return Optional.empty();
    }
    return Optional.of(new ConfigEntry(key, String.valueOf(value.get()), valueType(value.get())));
  }

  /**
   * An unknown key, unparsable text or a value outside the key's range throws
   * IllegalArgumentException before anything is changed.
   * On success the value is saved and the runtime fields are reloaded, so the returned entry and
   * the static fields agree.
   */
  public static ConfigEntry setConfigEntry(String key, String rawValue) {
    ForgeConfigSpec.ConfigValue<?> configValue = configValues().get(key);
    if (configValue == null) {
      throw new IllegalArgumentException("Unknown EvteTo PVE config key: " + key);
    }
    // The parser is chosen from the runtime type of the current value; NumberFormatException is a
    // subclass of IllegalArgumentException, so bad numeric text also meets the documented
    // contract.
    Object parsedValue = parseConfigValue(configValue.get(), rawValue);
    // The spec's own range check is reused, so "0" for nonCreeperFailedChecks fails here against
    // its minimum of 1 and nothing is written.
    ForgeConfigSpec.ValueSpec valueSpec = SPEC.getSpec().get(configValue.getPath());
    if (!valueSpec.test(parsedValue)) {
      throw new IllegalArgumentException("Value out of range: " + rawValue);
    }
    // The value is set and saved before the fields are reloaded, so the static fields take the new
    // value at once instead of waiting for a config event.
    setConfigValue(configValue, parsedValue);
    reloadRuntimeFields();
    return new ConfigEntry(key, String.valueOf(configValue.get()), valueType(configValue.get()));
  }

  /**
   * Rebuilt on every call by reflection over this class's static fields whose type is a
   * ConfigValue subtype; BUILDER, SPEC and the plain runtime fields fail that type test and are
   * skipped.
   */
  private static Map<String, ForgeConfigSpec.ConfigValue<?>> configValues() {
    Map<String, ForgeConfigSpec.ConfigValue<?>> entries = new LinkedHashMap<>();
    for (Field field : PveConfig.class.getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers())
          && ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
        try {
          // The value fields are private, so reflective access is enabled before reading them.
          field.setAccessible(true);
          ForgeConfigSpec.ConfigValue<?> value = (ForgeConfigSpec.ConfigValue<?>) field.get(null);
          // The path segments are joined with dots to form the public key.
          entries.put(String.join(".", value.getPath()), value);
        } catch (IllegalAccessException exception) {
          throw new IllegalStateException(
              "Unable to read EvteTo PVE config field " + field.getName(), exception);
        }
      }
    }
    return entries;
  }

  /**
   * Text other than true or false is rejected for booleans because Boolean.parseBoolean would
   * otherwise silently turn it into false; Integer.parseInt rejects "1.5", while
   * Double.parseDouble accepts "2" as 2.0.
   */
  private static Object parseConfigValue(Object currentValue, String rawValue) {
    if (currentValue instanceof Boolean) {
      if (!"true".equalsIgnoreCase(rawValue) && !"false".equalsIgnoreCase(rawValue)) {
        throw new IllegalArgumentException("Expected true or false");
      }
      return Boolean.parseBoolean(rawValue);
    }
    if (currentValue instanceof Integer) {
      return Integer.parseInt(rawValue);
    }
    if (currentValue instanceof Double) {
      return Double.parseDouble(rawValue);
    }
    throw new IllegalArgumentException("Unsupported config value type: " + valueType(currentValue));
  }

  /**
   * Raw types allow an Object to be passed to set on a wildcard value; the types match only
   * because parseConfigValue produced the value from the current value's type.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void setConfigValue(ForgeConfigSpec.ConfigValue configValue, Object value) {
    configValue.set(value);
    // save writes the changed value to the config file.
    configValue.save();
  }

  private static String valueType(Object value) {
    return value == null ? "unknown" : value.getClass().getSimpleName();
  }

  /**
   * Shared helper that attaches the comment and the inclusive range in a single builder chain;
   * defineDouble does the same for doubles.
   */
  private static ForgeConfigSpec.IntValue defineInt(String key, String comment, int defaultValue,
      int min, int max) {
    return BUILDER.comment(comment).defineInRange(key, defaultValue, min, max);
  }

  private static ForgeConfigSpec.DoubleValue defineDouble(String key, String comment,
      double defaultValue, double min, double max) {
    return BUILDER.comment(comment).defineInRange(key, defaultValue, min, max);
  }
}
