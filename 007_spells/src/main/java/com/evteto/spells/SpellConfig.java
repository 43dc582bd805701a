/*
 * Defines the spell settings as a Forge common config spec and mirrors every value into public
 * static fields that other code reads directly. All values are defined on one shared builder
 * during static initialization, and SPEC is built only after the last of them. When Forge loads or
 * reloads this spec, onLoad copies the values into the fields and, if the high-res or debug flag
 * changed while a server is running, schedules a broadcast on the server thread. The entry methods
 * expose the same values by string key through values(); setConfigEntry parses, range-checks
 * against the spec, saves and then refreshes the fields.
 */
package com.evteto.spells;

import com.evteto.spells.network.SpellNetworking;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * ModConfigEvent is fired on the mod event bus, so subscribing there is what lets onLoad see
 * loading and reloading of this config.
 */
@Mod.EventBusSubscriber(modid = "evteto_spells", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SpellConfig {
    /**
     * configFilePath joins this name to Forge's config directory to report where the file lives.
     */
    public static final String COMMON_CONFIG_FILE = "evteto-spells-common.toml";

    /**
     * Static initializers run top to bottom, so every define call on this builder must come before
     * SPEC is built.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * The matching key in values() is the name users see and type in the entry methods; it is kept
     * identical to the TOML key defined here.
     */
    private static final ForgeConfigSpec.BooleanValue KEEP_SPELL_ICONS = BUILDER
            .comment("Keep one of each spell icon in every player's inventory and prevent storage or dropping.")
            .define("keep_spell_icons", true);
    private static final ForgeConfigSpec.BooleanValue FRIENDLY_FIRE_ENABLED = BUILDER
            .comment("When true, spells may affect any living target. When false, buffs and healing require a KeeperCore ally, Lightning rejects allies, and spell Lightning cannot leave fire behind.")
            .define("friendlyFireEnabled", false);
    private static final ForgeConfigSpec.BooleanValue ENABLE_HIGH_RES = BUILDER
            .comment("Use the 512x512 spell icon textures instead of the default 16x16 textures.")
            .define("enableHighRes", false);
    private static final ForgeConfigSpec.BooleanValue DEBUG_SPELL_ICON_UPDATE_ENEABLED = BUILDER
            .comment("Log spell icon config synchronization and model selection. Intended for troubleshooting only.")
            .define("debugSpellIconUpdateEneabled", false);

    /**
     * range() gives every spell the same 24.0 default within 1 to 128, while cost, duration and
     * amplifier take a per-spell default.
     */
    private static final ForgeConfigSpec.DoubleValue STRENGTH_TARGET_RANGE = range("strengthTargetRange");
    private static final ForgeConfigSpec.IntValue STRENGTH_COST_RAW_GOLD = cost("strengthCostRawGold", 3);
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final ForgeConfigSpec.IntValue STRENGTH_DURATION_TICKS = duration("strengthDurationTicks", 600);
    private static final ForgeConfigSpec.IntValue STRENGTH_AMPLIFIER = amplifier("strengthAmplifier", 0);

    private static final ForgeConfigSpec.DoubleValue SPEED_TARGET_RANGE = range("speedTargetRange");
    private static final ForgeConfigSpec.IntValue SPEED_COST_RAW_GOLD = cost("speedCostRawGold", 3);
    private static final ForgeConfigSpec.IntValue SPEED_DURATION_TICKS = duration("speedDurationTicks", 600);
    /**
     * An amplifier of 1 means Speed II by default, while Strength defaults to level I.
     */
    private static final ForgeConfigSpec.IntValue SPEED_AMPLIFIER = amplifier("speedAmplifier", 1);

    private static final ForgeConfigSpec.DoubleValue LIGHTNING_TARGET_RANGE = range("lightningTargetRange");
    private static final ForgeConfigSpec.IntValue LIGHTNING_COST_RAW_GOLD = cost("lightningCostRawGold", 8);
    private static final ForgeConfigSpec.DoubleValue LIGHTNING_DAMAGE = BUILDER
            .comment("Exact damage dealt to the selected target by the lightning spell.")
            .defineInRange("lightningDamage", 4.0, 0.0, 1000.0);

    private static final ForgeConfigSpec.DoubleValue HEAL_TARGET_RANGE = range("healTargetRange");
    private static final ForgeConfigSpec.IntValue HEAL_COST_RAW_GOLD = cost("healCostRawGold", 4);
    private static final ForgeConfigSpec.DoubleValue HEAL_AMOUNT = BUILDER
            .comment("Health restored by the heal spell.")
            .defineInRange("healAmount", 16.0, 0.0, 1000.0);

    /**
     * A value defined after this line would not be part of SPEC and could not be loaded or
     * validated.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Mirror fields start at the same numbers as the spec defaults, so code reading them before
     * the first load sees consistent values; reloadRuntimeFieldsFromConfig overwrites them.
     */
    public static boolean keepSpellIcons = true;
    public static boolean friendlyFireEnabled = false;
    public static boolean enableHighRes = false;
    public static boolean debugSpellIconUpdateEneabled = false;
    public static double strengthTargetRange = 24.0;
    public static int strengthCostRawGold = 3;
    public static int strengthDurationTicks = 600;
    public static int strengthAmplifier = 0;
    public static double speedTargetRange = 24.0;
    public static int speedCostRawGold = 3;
    public static int speedDurationTicks = 600;
    public static int speedAmplifier = 1;
    public static double lightningTargetRange = 24.0;
    public static int lightningCostRawGold = 8;
    public static double lightningDamage = 4.0;
    public static double healTargetRange = 24.0;
    public static int healCostRawGold = 4;
    public static double healAmount = 16.0;

    private SpellConfig() {
    }

    private static ForgeConfigSpec.DoubleValue range(String key) {
        return BUILDER.comment("Maximum targeting range for this spell.")
                .defineInRange(key, 24.0, 1.0, 128.0);
    }

    private static ForgeConfigSpec.IntValue cost(String key, int defaultValue) {
        // The range of 0 to 6400 also holds for any cost set through setConfigEntry.
        return BUILDER.comment("Raw gold consumed per cast. Set to 0 for free casting.")
                .defineInRange(key, defaultValue, 0, 6400);
    }

    private static ForgeConfigSpec.IntValue duration(String key, int defaultValue) {
        // The upper bound of 72000 ticks is one hour at 20 ticks per second.
        return BUILDER.comment("Potion effect duration in ticks. 20 ticks is about one second.")
                .defineInRange(key, defaultValue, 1, 72000);
    }

    private static ForgeConfigSpec.IntValue amplifier(String key, int defaultValue) {
        return BUILDER.comment("Potion amplifier. 0 is level I, 1 is level II.")
                .defineInRange(key, defaultValue, 0, 255);
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Other configs can reach this handler too; comparing the spec by identity limits the work
        // to this one.
        if (event.getConfig().getSpec() == SPEC) {
            // Both change flags are computed before the reload, because the reload overwrites the
            // fields being compared; for example a field still false with the config now true
            // gives highResChanged true.
            boolean highResChanged = enableHighRes != ENABLE_HIGH_RES.get();
            boolean debugChanged = debugSpellIconUpdateEneabled != DEBUG_SPELL_ICON_UPDATE_ENEABLED.get();
            reloadRuntimeFieldsFromConfig();
            // Checks the refreshed value, so turning debug on in the same reload already logs this
            // event.
            if (debugSpellIconUpdateEneabled) {
                EvteToSpells.LOGGER.info(
                        "[SpellIconDebug] Config event {}: enableHighRes={}, debugSpellIconUpdateEneabled={}, highResChanged={}, debugChanged={}",
                        event.getClass().getSimpleName(),
                        enableHighRes,
                        debugSpellIconUpdateEneabled,
                        highResChanged,
                        debugChanged
                );
            }
            // getCurrentServer is null when no server is running, so nothing is sent then; execute
            // runs the broadcast on the server's own thread instead of the thread that delivered
            // the config event, and a change to either flag triggers the same broadcast.
            if ((highResChanged || debugChanged) && ServerLifecycleHooks.getCurrentServer() != null) {
                ServerLifecycleHooks.getCurrentServer()
                        .execute(() -> SpellNetworking.broadcastHighRes(
                                ServerLifecycleHooks.getCurrentServer()));
            }
        }
    }

    /**
     * Order follows insertion into values(); for example strengthCostRawGold at its default yields
     * key strengthCostRawGold, value 3 and type Integer.
     */
    public static List<ConfigEntry> listConfigEntries() {
        return values().entrySet().stream()
                .map(entry -> new ConfigEntry(entry.getKey(), String.valueOf(entry.getValue().get()), type(entry.getValue().get())))
                .toList();
    }

    /**
     * An unknown key gives an empty Optional here, whereas setConfigEntry throws for it.
     */
    public static Optional<ConfigEntry> getConfigEntry(String key) {
        var value = values().get(key);
        return value == null
                ? Optional.empty()
                : Optional.of(new ConfigEntry(key, String.valueOf(value.get()), type(value.get())));
    }

    /**
     * Every failure path throws IllegalArgumentException: an unknown key, a bad boolean, a
     * NumberFormatException from parse, or a value outside the key's range.
     */
    public static ConfigEntry setConfigEntry(String key, String rawValue) {
        var value = values().get(key);
        if (value == null) {
            throw new IllegalArgumentException("Unknown EvteTo Spells config key: " + key);
        }
        // Parsing follows the runtime type of the current value, so "2.5" for an Integer key fails
        // with NumberFormatException while "5" for a Double key becomes 5.0.
        var parsed = parse(value.get(), rawValue);
        ForgeConfigSpec.ValueSpec valueSpec = SPEC.getSpec().get(value.getPath());
        // The spec entry's test applies the defined range, so strengthAmplifier set to "300"
        // parses to 300 but is rejected because its range is 0 to 255.
        if (!valueSpec.test(parsed)) {
            throw new IllegalArgumentException("Value out of range: " + rawValue);
        }
        set(value, parsed);
        // set only changes the config value, so the mirror fields would stay stale without this
        // refresh.
        reloadRuntimeFieldsFromConfig();
        // The entry is read back from the config value, so it shows what was actually stored.
        return new ConfigEntry(key, String.valueOf(value.get()), type(value.get()));
    }

    /**
     * Every spec value needs a line here as well as an entry in values(); a value left out keeps
     * its mirror field at the initial default.
     */
    public static void reloadRuntimeFieldsFromConfig() {
        keepSpellIcons = KEEP_SPELL_ICONS.get();
        friendlyFireEnabled = FRIENDLY_FIRE_ENABLED.get();
        enableHighRes = ENABLE_HIGH_RES.get();
        debugSpellIconUpdateEneabled = DEBUG_SPELL_ICON_UPDATE_ENEABLED.get();
        strengthTargetRange = STRENGTH_TARGET_RANGE.get();
        strengthCostRawGold = STRENGTH_COST_RAW_GOLD.get();
        strengthDurationTicks = STRENGTH_DURATION_TICKS.get();
        strengthAmplifier = STRENGTH_AMPLIFIER.get();
        speedTargetRange = SPEED_TARGET_RANGE.get();
        speedCostRawGold = SPEED_COST_RAW_GOLD.get();
        speedDurationTicks = SPEED_DURATION_TICKS.get();
        speedAmplifier = SPEED_AMPLIFIER.get();
        lightningTargetRange = LIGHTNING_TARGET_RANGE.get();
        lightningCostRawGold = LIGHTNING_COST_RAW_GOLD.get();
        lightningDamage = LIGHTNING_DAMAGE.get();
        healTargetRange = HEAL_TARGET_RANGE.get();
        healCostRawGold = HEAL_COST_RAW_GOLD.get();
        healAmount = HEAL_AMOUNT.get();
    }

    public static String configFilePath() {
        // Resolves to an absolute path under Forge's config directory, e.g. <config
        // dir>/evteto-spells-common.toml.
        return FMLPaths.CONFIGDIR.get().resolve(COMMON_CONFIG_FILE).toAbsolutePath().toString();
    }

    /**
     * A new map is built on each call; its insertion order sets the listing order, and its keys
     * are the only names the entry methods accept.
     */
    private static Map<String, ForgeConfigSpec.ConfigValue<?>> values() {
        Map<String, ForgeConfigSpec.ConfigValue<?>> values = new LinkedHashMap<>();
        values.put("keep_spell_icons", KEEP_SPELL_ICONS);
        values.put("friendlyFireEnabled", FRIENDLY_FIRE_ENABLED);
        values.put("enableHighRes", ENABLE_HIGH_RES);
        values.put("debugSpellIconUpdateEneabled", DEBUG_SPELL_ICON_UPDATE_ENEABLED);
        values.put("strengthTargetRange", STRENGTH_TARGET_RANGE);
        values.put("strengthCostRawGold", STRENGTH_COST_RAW_GOLD);
        values.put("strengthDurationTicks", STRENGTH_DURATION_TICKS);
        values.put("strengthAmplifier", STRENGTH_AMPLIFIER);
        values.put("speedTargetRange", SPEED_TARGET_RANGE);
        values.put("speedCostRawGold", SPEED_COST_RAW_GOLD);
        values.put("speedDurationTicks", SPEED_DURATION_TICKS);
        values.put("speedAmplifier", SPEED_AMPLIFIER);
        values.put("lightningTargetRange", LIGHTNING_TARGET_RANGE);
        values.put("lightningCostRawGold", LIGHTNING_COST_RAW_GOLD);
        values.put("lightningDamage", LIGHTNING_DAMAGE);
        values.put("healTargetRange", HEAL_TARGET_RANGE);
        values.put("healCostRawGold", HEAL_COST_RAW_GOLD);
        values.put("healAmount", HEAL_AMOUNT);
        return values;
    }

    /**
     * ConfigValue<?> hides the element type, so the current value's class decides how the raw
     * string is read.
     */
    private static Object parse(Object current, String rawValue) {
        if (current instanceof Boolean) {
            // Boolean.parseBoolean treats any string other than true as false, so anything but
            // true or false (any case) is rejected first.
            if (!"true".equalsIgnoreCase(rawValue) && !"false".equalsIgnoreCase(rawValue)) {
                throw new IllegalArgumentException("Expected true or false");
            }
            return Boolean.parseBoolean(rawValue);
        }
        if (current instanceof Integer) {
            // Signed input such as "-1" parses and is then rejected by the range test, and a
            // number beyond int range throws NumberFormatException.
            return Integer.parseInt(rawValue);
        }
        if (current instanceof Double) {
            return Double.parseDouble(rawValue);
        }
        // Every value in values() is a Boolean, Integer or Double, so this branch applies only if
        // a value of another type is added.
        throw new IllegalArgumentException("Unsupported config value type: " + type(current));
    }

    /**
     * The raw type lets an Object reach set; parse has already produced the boxed type this value
     * holds.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void set(ForgeConfigSpec.ConfigValue configValue, Object value) {
        configValue.set(value);
        // save writes the changed config to its file; without it the new value would exist only in
        // memory.
        configValue.save();
    }

    private static String type(Object value) {
        // Yields names such as Boolean, Integer or Double for the type column of an entry.
        return value.getClass().getSimpleName();
    }

    /**
     * All three parts are strings, ready for display without further conversion.
     */
    public record ConfigEntry(String key, String value, String type) {
    }
}
