/*
 * Builds the common TOML config spec, one commented entry per setting with a default and, for
 * numbers, an allowed range, and mirrors each value into a public static field of the same name so
 * game code reads plain fields. Reflection links the two sides: configValues collects every static
 * ConfigValue field keyed by its path, and updateRuntimeField looks up the static field whose name
 * equals that key. Config events and setConfigEntry both refresh the mirror. listConfigEntries,
 * getConfigEntry and setConfigEntry expose settings as text, and setConfigEntry parses,
 * range-checks, saves and then refreshes.
 */
package com.evteto.gamemode;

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

@Mod.EventBusSubscriber(modid = EvteToGameMode.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GameModeConfig {
    /**
     * Static initializers run top to bottom, so this builder must be declared before the define
     * calls below that use it, and every entry must be defined before SPEC is built near the end.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final String COMMON_CONFIG_FILE = "evteto-game-mode-common.toml";

    /**
     * Each define helper attaches its comment to the key and returns the handle; the key string,
     * not the Java field name, becomes both the TOML key and the name of the runtime field
     * refreshed from it.
     */
    private static final ForgeConfigSpec.IntValue DUNGEON_HEART_MAX_HEALTH = defineInt(
            "dungeonHeartMaxHealth",
            "Maximum custom health for each Dungeon Heart block.",
            2000,
            1,
            100000
    );
    /**
     * The key starts with capitals, and the runtime field below is declared with the same
     * capitals, because updateRuntimeField looks fields up by exact, case-sensitive name.
     */
    private static final ForgeConfigSpec.IntValue PVE_HEART_HEALTH = defineInt(
            "PVEHeartHealth",
            "Dungeon Heart maximum health applied when a PVE-selected match becomes active.",
            500,
            1,
            100000
    );
    private static final ForgeConfigSpec.IntValue DUNGEON_HEART_HIT_DAMAGE = defineInt(
            "dungeonHeartHitDamage",
            "Fallback damage dealt when active Dungeon Heart block left-click interception is used instead of the combat entity.",
            10,
            1,
            100000
    );
    private static final ForgeConfigSpec.IntValue DUNGEON_HEART_HIT_COOLDOWN_TICKS = defineInt(
            "dungeonHeartHitCooldownTicks",
            "Cooldown ticks for fallback Dungeon Heart block left-click damage from the same player.",
            10,
            0,
            1200
    );
    private static final ForgeConfigSpec.IntValue COUNTDOWN_SECONDS = defineInt(
            "countdownSeconds",
            "Seconds between host start and active match play.",
            3,
            0,
            3600
    );
    private static final ForgeConfigSpec.IntValue RESPAWN_DELAY_SECONDS = defineInt(
            "respawnDelaySeconds",
            "Seconds before a living-team player respawns at their Dungeon Heart.",
            10,
            0,
            3600
    );
    private static final ForgeConfigSpec.BooleanValue ALWAYS_NIGHT = defineBoolean(
            "alwaysNight",
            "Keeps the match at night while active.",
            false
    );
    private static final ForgeConfigSpec.BooleanValue SLIMES_ENABLED = defineBoolean(
            "slimesEnabled",
            "Allows naturally spawning slimes. Spawn eggs and editor-created slimes are unaffected.",
            false
    );
    private static final ForgeConfigSpec.IntValue MAX_LITTER = defineInt(
            "maxLitter",
            "Soft target for loaded dropped items, arrows, and tridents. Their despawn timers accelerate through six equal bands as this count is approached.",
            600,
            0,
            100000
    );
    private static final ForgeConfigSpec.IntValue STARTING_RAW_GOLD = defineInt(
            "startingRawGold",
            "Raw Gold placed in each player's inventory at match start.",
            128,
            0,
            4096
    );
    private static final ForgeConfigSpec.IntValue STARTING_TORCHES = defineInt(
            "startingTorches",
            "Vanilla torches placed in each player's inventory at match start.",
            3,
            0,
            4096
    );
    private static final ForgeConfigSpec.BooleanValue CLEAR_INVENTORY_ON_START = defineBoolean(
            "clearInventoryOnStart",
            "Clears match player inventories before adding starting items.",
            true
    );
    private static final ForgeConfigSpec.BooleanValue VANILLA_MINING = defineBoolean(
            "vanillaMining",
            "Leaves obsidian, deepslate bricks, and arena ores at vanilla mining behavior. When false, EvteTo blocks obsidian mining, slows configured blocks, controls ore payouts, and replaces mined deepslate emerald ore.",
            false
    );
    /**
     * Hardness entries are doubles, so their runtime fields are doubles too; reflection assigns
     * the boxed Double from the config into the field, and a type mismatch there would fail when
     * the field is set.
     */
    private static final ForgeConfigSpec.DoubleValue DEEPSLATE_BRICKS_MINING_HARDNESS = defineDouble(
            "deepslateBricksMiningHardness",
            "Custom deepslate bricks hardness in active arenas.",
            100.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.DoubleValue EMERALD_ORE_MINING_HARDNESS = defineDouble(
            "emeraldOreMiningHardness",
            "Custom emerald ore hardness in active arenas.",
            6.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.DoubleValue DEEPSLATE_EMERALD_ORE_MINING_HARDNESS = defineDouble(
            "deepslateEmeraldOreMiningHardness",
            "Custom deepslate emerald ore hardness in active arenas.",
            20.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.IntValue EMERALDS_PER_ORE = defineInt(
            "emeraldsPerOre",
            "Emeralds dropped per emerald ore in active arenas.",
            16,
            0,
            4096
    );
    private static final ForgeConfigSpec.IntValue EMERALDS_PER_DEEPSLATE_ORE = defineInt(
            "emeraldsPerDeepslateOre",
            "Emeralds dropped per deepslate emerald ore in active arenas.",
            128,
            0,
            4096
    );
    private static final ForgeConfigSpec.DoubleValue GOLD_ORE_MINING_HARDNESS = defineDouble(
            "goldOreMiningHardness",
            "Custom gold ore hardness in active arenas. Vanilla gold ore hardness is 3.",
            3.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.DoubleValue DEEPSLATE_GOLD_ORE_MINING_HARDNESS = defineDouble(
            "deepslateGoldOreMiningHardness",
            "Custom deepslate gold ore hardness in active arenas.",
            6.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.IntValue GOLD_PER_ORE = defineInt(
            "goldPerOre",
            "Raw Gold dropped per gold ore in active arenas.",
            16,
            0,
            4096
    );
    private static final ForgeConfigSpec.IntValue GOLD_PER_DEEPSLATE_ORE = defineInt(
            "goldPerDeepslateOre",
            "Raw Gold dropped per deepslate gold ore in active arenas.",
            48,
            0,
            4096
    );
    private static final ForgeConfigSpec.DoubleValue IRON_ORE_MINING_HARDNESS = defineDouble(
            "ironOreMiningHardness",
            "Custom iron ore hardness in active arenas. Vanilla iron ore hardness is 3.",
            3.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.DoubleValue DEEPSLATE_IRON_ORE_MINING_HARDNESS = defineDouble(
            "deepslateIronOreMiningHardness",
            "Custom deepslate iron ore hardness in active arenas.",
            6.0D,
            0.0D,
            10000.0D
    );
    private static final ForgeConfigSpec.IntValue IRON_PER_ORE = defineInt(
            "ironPerOre",
            "Raw Iron dropped per iron ore in active arenas.",
            3,
            0,
            4096
    );
    private static final ForgeConfigSpec.IntValue IRON_PER_DEEPSLATE_ORE = defineInt(
            "ironPerDeepslateOre",
            "Raw Iron dropped per deepslate iron ore in active arenas.",
            18,
            0,
            4096
    );
    private static final ForgeConfigSpec.BooleanValue REQUIRE_ONE_DUNGEON_HEART_PER_ACTIVE_TEAM = defineBoolean(
            "requireOneDungeonHeartPerActiveTeam",
            "Requires exactly one Dungeon Heart block for every active team.",
            true
    );
    private static final ForgeConfigSpec.BooleanValue ALLOW_SINGLE_TEAM_START_FOR_TESTING = defineBoolean(
            "allowSingleTeamStartForTesting",
            "Allows starting a match with one active team for local testing.",
            false
    );
    private static final ForgeConfigSpec.BooleanValue PVE_ON_MATCH_START = defineBoolean(
            "pveOnMatchStart",
            "Enables the optional EvteTo PVE system when a match becomes active.",
            false
    );
    private static final ForgeConfigSpec.BooleanValue FAKE_PLAYER_2 = defineBoolean(
            "fakePlayer2",
            "Adds one fake opposing team to local tests when at least one real player has a team. This does not spawn an entity.",
            true
    );
    /**
     * Defined through defineString, so no range or list of allowed values is given here;
     * setConfigEntry passes the raw input through unchanged.
     */
    private static final ForgeConfigSpec.ConfigValue<String> FAKE_PLAYER_2_TEAM = defineString(
            "fakePlayer2Team",
            "Preferred EvteTo team for fakePlayer2. If a real player already uses this team, Game Mode picks the first available other team.",
            "Red"
    );
    private static final ForgeConfigSpec.BooleanValue REMOVE_SHROOMLIGHTS_ON_GAME_OVER = defineBoolean(
            "removeShroomlightsOnGameOver",
            "Removes Shroomlights inside the arena when the match ends.",
            true
    );
    private static final ForgeConfigSpec.IntValue GAME_OVER_ENTITY_CLEAR_DELAY_SECONDS = defineInt(
            "gameOverEntityClearDelaySeconds",
            "Seconds to wait before clearing non-player entities after victory.",
            1,
            0,
            3600
    );
    private static final ForgeConfigSpec.IntValue GAME_OVER_SCREEN_DELAY_SECONDS = defineInt(
            "gameOverScreenDelaySeconds",
            "Seconds to wait after entity cleanup before showing game over.",
            3,
            0,
            3600
    );
    /**
     * Score entries share a range of minus to plus one million so that a setting can act as a
     * penalty; scoreDeaths below uses this with a default of -1000.
     */
    private static final ForgeConfigSpec.IntValue SCORE_WINNER = defineInt(
            "scoreWinner",
            "Score bonus awarded to each winning player.",
            2500,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_PLAYER_KILL = defineInt(
            "scorePlayerKill",
            "Score per player kill.",
            250,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_VILLAGER_KILL = defineInt(
            "scoreVillagerKill",
            "Score per villager kill.",
            100,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_MONSTER_KILL = defineInt(
            "scoreMonsterKill",
            "Score per monster kill.",
            15,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_DEATHS = defineInt(
            "scoreDeaths",
            "Score per death.",
            -1000,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_XP = defineInt(
            "scoreXP",
            "Score per XP gained.",
            1,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_MAX_LVL = defineInt(
            "scoreMaxLVL",
            "Score per maximum experience level reached.",
            100,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_BLOCKS_MINED = defineInt(
            "scoreBlocksMined",
            "Score per block mined.",
            1,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_GOLD_MINED = defineInt(
            "scoreGoldMined",
            "Score per gold ore block mined.",
            2,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_EMERALD_MINED = defineInt(
            "scoreEmeraldMined",
            "Score per emerald ore block mined.",
            3,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_RAW_GOLD = defineInt(
            "scoreRawGold",
            "Score per raw-gold-equivalent resource held at game over.",
            1,
            -1000000,
            1000000
    );
    private static final ForgeConfigSpec.IntValue SCORE_EMERALD = defineInt(
            "scoreEmerald",
            "Score per emerald held at game over.",
            1,
            -1000000,
            1000000
    );
    /**
     * Kept as a relative path string; nothing in this class resolves or checks it.
     */
    private static final ForgeConfigSpec.ConfigValue<String> TEMPLATE_DIRECTORY = defineString(
            "templateDirectory",
            "Directory where Game Mode map templates are saved.",
            "config/evteto_game_mode/maps"
    );

    /**
     * Built after every define call so the spec contains all entries above; an entry defined after
     * this line would be missing from the file and from the SPEC.getSpec() lookup in
     * setConfigEntry.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Runtime mirrors of the values above, refreshed by reloadRuntimeFieldsFromConfig. They hold
     * Java defaults (0, false, null) until the first refresh, and each name must equal a config
     * key exactly: a field with no matching key is never written, and a key with no matching field
     * is skipped silently.
     */
    public static int dungeonHeartMaxHealth;
    public static int PVEHeartHealth;
    public static int dungeonHeartHitDamage;
    public static int dungeonHeartHitCooldownTicks;
    public static int countdownSeconds;
    public static int respawnDelaySeconds;
    public static boolean alwaysNight;
    public static boolean slimesEnabled;
    public static int maxLitter;
    public static int startingRawGold;
    public static int startingTorches;
    public static boolean clearInventoryOnStart;
    public static boolean vanillaMining;
    public static double deepslateBricksMiningHardness;
    public static double emeraldOreMiningHardness;
    public static double deepslateEmeraldOreMiningHardness;
    public static int emeraldsPerOre;
    public static int emeraldsPerDeepslateOre;
    public static double goldOreMiningHardness;
    public static double deepslateGoldOreMiningHardness;
    public static int goldPerOre;
    public static int goldPerDeepslateOre;
    public static double ironOreMiningHardness;
    public static double deepslateIronOreMiningHardness;
    public static int ironPerOre;
    public static int ironPerDeepslateOre;
    public static boolean requireOneDungeonHeartPerActiveTeam;
    public static boolean allowSingleTeamStartForTesting;
    public static boolean pveOnMatchStart;
    public static boolean fakePlayer2;
    public static String fakePlayer2Team;
    public static boolean removeShroomlightsOnGameOver;
    public static int gameOverEntityClearDelaySeconds;
    public static int gameOverScreenDelaySeconds;
    public static int scoreWinner;
    public static int scorePlayerKill;
    public static int scoreVillagerKill;
    public static int scoreMonsterKill;
    public static int scoreDeaths;
    public static int scoreXP;
    public static int scoreMaxLVL;
    public static int scoreBlocksMined;
    public static int scoreGoldMined;
    public static int scoreEmeraldMined;
    public static int scoreRawGold;
    public static int scoreEmerald;
    public static String templateDirectory;

    private GameModeConfig() {
    }

    /**
     * Builds a fresh map of all entries and sorts it by key, so the output order does not depend
     * on the order reflection returns fields; for example countdownSeconds comes before
     * dungeonHeartHitCooldownTicks. Each value is reported as text alongside its simple type name.
     */
    public static List<ConfigEntry> listConfigEntries() {
        return configValues().entrySet().stream()
                .map(entry -> new ConfigEntry(entry.getKey(), String.valueOf(entry.getValue().get()), valueType(entry.getValue().get())))
                .sorted(Comparator.comparing(ConfigEntry::key))
                .toList();
    }

    /**
     * Looks the key up exactly as written and case-sensitively, so PVEHeartHealth is found but
     * pveHeartHealth is not; an unknown key yields an empty Optional rather than an exception.
     */
    public static Optional<ConfigEntry> getConfigEntry(String key) {
        ForgeConfigSpec.ConfigValue<?> value = configValues().get(key);
        if (value == null) {
            return Optional.empty();
        }

        return Optional.of(new ConfigEntry(key, String.valueOf(value.get()), valueType(value.get())));
    }

    /**
     * An unknown key, unparseable text or a value outside the key's range raises
     * IllegalArgumentException, and NumberFormatException is a subclass of it. The value is
     * stored and saved first, then the runtime fields are refreshed, so the static fields match
     * the file. The result is read back from the config value rather than taken from the input.
     */
    public static ConfigEntry setConfigEntry(String key, String rawValue) {
        ForgeConfigSpec.ConfigValue<?> configValue = configValues().get(key);
        if (configValue == null) {
            throw new IllegalArgumentException("Unknown EvteTo Game Mode config key: " + key);
        }

        // The parser is chosen from the current value's runtime type; for countdownSeconds, for
        // example, the input "5000" parses to Integer 5000, and the spec test that follows then
        // rejects it because the range is 0 to 3600.
        Object parsedValue = parseConfigValue(configValue.get(), rawValue);
        // The path list from the config value is the key into the built spec, whose ValueSpec
        // holds the range check used next.
        ForgeConfigSpec.ValueSpec valueSpec = SPEC.getSpec().get(configValue.getPath());
        if (!valueSpec.test(parsedValue)) {
            throw new IllegalArgumentException("Value out of range: " + rawValue);
        }
        setConfigValue(configValue, parsedValue);
        reloadRuntimeFieldsFromConfig();
        // For example, the input "07" for an integer key comes back as "7", and "1e2" for a double
        // key comes back as "100.0".
        return new ConfigEntry(key, String.valueOf(configValue.get()), valueType(configValue.get()));
    }

    // Copies each config value into the public static field named after its key.
    public static void reloadRuntimeFieldsFromConfig() {
        configValues().forEach((key, configValue) -> updateRuntimeField(key, configValue.get()));
    }

    /**
     * Resolves only the file name against Forge's config directory and makes the path absolute; it
     * does not check that the file exists.
     */
    public static String configFilePath() {
        return FMLPaths.CONFIGDIR.get()
                .resolve(COMMON_CONFIG_FILE)
                .toAbsolutePath()
                .toString();
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        reloadRuntimeFieldsFromConfig();
    }

    private static ForgeConfigSpec.IntValue defineInt(String key, String comment, int defaultValue, int min, int max) {
        // Builder.comment applies to the next define, so the comment and the definition have to be
        // chained in this order for the text to land on this key.
        return BUILDER.comment(comment).defineInRange(key, defaultValue, min, max);
    }

    private static ForgeConfigSpec.DoubleValue defineDouble(
            String key,
            String comment,
            double defaultValue,
            double min,
            double max
    ) {
        // Uses the same chaining as defineInt, but with the double overload of defineInRange, so
        // min and max are checked as doubles.
        return BUILDER.comment(comment).defineInRange(key, defaultValue, min, max);
    }

    private static ForgeConfigSpec.BooleanValue defineBoolean(String key, String comment, boolean defaultValue) {
        // Booleans get no range; parseConfigValue is what limits text input for them to true or
        // false.
        return BUILDER.comment(comment).define(key, defaultValue);
    }

    private static ForgeConfigSpec.ConfigValue<String> defineString(String key, String comment, String defaultValue) {
        return BUILDER.comment(comment).define(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ForgeConfigSpec.ConfigValue<?>> configValues() {
        // A new map is built on each call rather than cached, so every lookup pays for a
        // reflective scan of the declared fields.
        Map<String, ForgeConfigSpec.ConfigValue<?>> entries = new LinkedHashMap<>();
        for (Field field : GameModeConfig.class.getDeclaredFields()) {
            // Only static fields typed as ConfigValue or a subtype pass; the builder, SPEC and the
            // primitive and String runtime mirrors are all skipped here.
            if (!Modifier.isStatic(field.getModifiers()) || !ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                continue;
            }

            try {
                // The config handles are private, so access must be opened before reading them
                // reflectively.
                field.setAccessible(true);
                ForgeConfigSpec.ConfigValue<?> value = (ForgeConfigSpec.ConfigValue<?>) field.get(null);
                // No push or pop is used on the builder, so each path has one element and the key
                // is just the define name; for example ["maxLitter"] becomes "maxLitter".
                String key = String.join(".", value.getPath());
                entries.put(key, value);
            } catch (IllegalAccessException exception) {
                // A failed read is rethrown unchecked, so callers such as the reload see it as a
                // runtime failure instead of a missing entry.
                throw new IllegalStateException("Unable to read EvteTo Game Mode config field " + field.getName(), exception);
            }
        }
        return entries;
    }

    private static Object parseConfigValue(Object currentValue, String rawValue) {
        if (currentValue instanceof Boolean) {
            // Only true or false, in any letter case, is accepted, so text such as yes or 1 fails
            // here instead of Boolean.parseBoolean turning it into false.
            if (!"true".equalsIgnoreCase(rawValue) && !"false".equalsIgnoreCase(rawValue)) {
                throw new IllegalArgumentException("Expected true or false");
            }
            return Boolean.parseBoolean(rawValue);
        }

        if (currentValue instanceof Integer) {
            // Integer.parseInt throws NumberFormatException for input such as 12.5 or 3000000000,
            // and callers see that as IllegalArgumentException.
            return Integer.parseInt(rawValue);
        }

        if (currentValue instanceof Double) {
            // Double.parseDouble also accepts forms such as 1e3, which becomes 1000.0 before the
            // range test.
            return Double.parseDouble(rawValue);
        }

        if (currentValue instanceof String) {
            // String values are taken exactly as typed, with no trimming.
            return rawValue;
        }

        // Reached only for a value type other than the four defined by the helpers above;
        // valueType supplies its simple class name for the message.
        throw new IllegalArgumentException("Unsupported config value type: " + valueType(currentValue));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setConfigValue(ForgeConfigSpec.ConfigValue configValue, Object value) {
        configValue.set(value);
        configValue.save();
    }

    private static void updateRuntimeField(String key, Object value) {
        try {
            // The lookup uses the exact key name; for a key such as PVEHeartHealth this finds the
            // int field of that name, not the private IntValue handle, whose name is different.
            Field runtimeField = GameModeConfig.class.getDeclaredField(key);
            if (!Modifier.isStatic(runtimeField.getModifiers())) {
                // Skips an instance field of the same name; every runtime field declared here is
                // static.
                return;
            }
            runtimeField.setAccessible(true);
            // The boxed value is unboxed into the primitive field, so the config type must match
            // the field type: an Integer goes into an int and a Double into a double.
            runtimeField.set(null, value);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException exception) {
            // A missing field is ignored above, but an access failure is rethrown so that a broken
            // mirror field is noticed.
            throw new IllegalStateException("Unable to update EvteTo Game Mode runtime config field " + key, exception);
        }
    }

    private static String valueType(Object value) {
        // Produces the simple class name shown in ConfigEntry, such as Integer, Double, Boolean or
        // String; null yields unknown.
        return value == null ? "unknown" : value.getClass().getSimpleName();
    }

    /**
     * Text snapshot of one setting: the key, its current value rendered with String.valueOf, and
     * the simple type name of that value.
     */
    public record ConfigEntry(String key, String value, String type) {
    }
}
