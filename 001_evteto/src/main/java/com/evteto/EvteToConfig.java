/*
 * Builds the common config spec during static initialisation: each define adds a key with its
 * comment, default and range, and build then fixes the set. When Forge loads or reloads this spec,
 * onLoad copies every value into plain static fields, which game code reads without touching the
 * spec. Until the first load event those fields hold Java defaults, false and 0, not the defaults
 * declared here, so code that runs earlier sees those values.
 */
package com.evteto;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Registered on the mod bus by its annotation, so onLoad receives the mod's ModConfigEvents. */
@Mod.EventBusSubscriber(modid = EvteTo.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EvteToConfig {
    // Must stay above every define call, because static fields initialise in source order.
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Read by EvteTo when it registers SPEC as the COMMON config.
     */
    public static final String COMMON_CONFIG_FILE = "evteto-common.toml";
    /**
     * Each boolean key defaults to false, so portal travel, the debug text and emerald pay-outs
     * stay off until a config turns them on.
     */
    private static final ForgeConfigSpec.BooleanValue NETHER_PORTAL_ENABLED = BUILDER
            .comment("Allows lighting nether portals and travelling to or from the nether. Piglins never travel.")
            .define("netherPortalEnabled", false);
    private static final ForgeConfigSpec.BooleanValue DEBUG_OVERLAY_ENABLED = BUILDER
            .comment("Sends villager order and mood debug text to clients.")
            .define("debugOverlayEnabled", false);
    private static final ForgeConfigSpec.BooleanValue PORTAL_MOUSE_DEBUG_WINDOW = BUILDER
            .comment("With debugOverlayEnabled, right-clicking a Shroomlight shows its portal audit.")
            .define("portalMouseDebugWindow", false);
    private static final ForgeConfigSpec.BooleanValue DEATHS_DROP_EMERALDS = BUILDER
            .comment("Pays death drops in emeralds instead of raw gold and gold nuggets.")
            .define("deathsDropEmeralds", false);
    /**
     * Doubles go through defineDouble, so every damage and radius key below accepts 0..1000. A
     * level-scaled value pairs a base with a per-level step; as its description reads, a level 3
     * mason's cap with the defaults is 6.0 + 2 × 1.5 = 9.0.
     */
    private static final ForgeConfigSpec.DoubleValue MASON_TNT_EXPLOSION_RADIUS = defineDouble(
            "masonTntExplosionRadius", "Explosion radius of TNT primed by a mason.", 4.0D);
    private static final ForgeConfigSpec.DoubleValue MASON_TNT_DAMAGE_RADIUS = defineDouble(
            "masonTntDamageRadius", "Radius in which mason TNT damages entities.", 4.0D);
    private static final ForgeConfigSpec.DoubleValue MASON_TNT_DAMAGE_CAP = defineDouble(
            "masonTntDamageCap", "Damage cap of mason TNT at mason level 1.", 6.0D);
    private static final ForgeConfigSpec.DoubleValue MASON_TNT_DAMAGE_CAP_PER_LEVEL = defineDouble(
            "masonTntDamageCapPerLevel", "Added to the mason TNT damage cap per mason level above 1.", 1.5D);
    /**
     * Uses the same base-plus-step pattern: with the defaults, a level 4 librarian's fireball is
     * described as 4.0 + 3 × 1.0 = 7.0.
     */
    private static final ForgeConfigSpec.DoubleValue LIBRARIAN_FIREBALL_DAMAGE = defineDouble(
            "librarianFireballDamage", "Librarian fireball damage at level 1.", 4.0D);
    private static final ForgeConfigSpec.DoubleValue LIBRARIAN_FIREBALL_DAMAGE_PER_LEVEL = defineDouble(
            "librarianFireballDamagePerLevel", "Added to librarian fireball damage per level above 1.", 1.0D);
    private static final ForgeConfigSpec.DoubleValue CLERIC_SPIT_DAMAGE = defineDouble(
            "clericSpitDamage", "Cleric spit damage at level 1.", 3.0D);
    private static final ForgeConfigSpec.DoubleValue CLERIC_SPIT_DAMAGE_PER_LEVEL = defineDouble(
            "clericSpitDamagePerLevel", "Added to cleric spit damage per level above 1.", 1.0D);
    private static final ForgeConfigSpec.DoubleValue TOOLSMITH_BULLET_DAMAGE = defineDouble(
            "toolsmithBulletDamage", "Toolsmith bullet damage at level 1.", 4.0D);
    private static final ForgeConfigSpec.DoubleValue TOOLSMITH_BULLET_DAMAGE_PER_LEVEL = defineDouble(
            "toolsmithBulletDamagePerLevel", "Added to toolsmith bullet damage per level above 1.", 1.0D);
    private static final ForgeConfigSpec.DoubleValue FISHERMAN_TRIDENT_DAMAGE = defineDouble(
            "fishermanTridentDamage", "Fisherman trident damage at level 1.", 5.0D);
    private static final ForgeConfigSpec.DoubleValue FISHERMAN_TRIDENT_DAMAGE_PER_LEVEL = defineDouble(
            "fishermanTridentDamagePerLevel", "Added to fisherman trident damage per level above 1.", 1.0D);
    /**
     * The range 0..15 matches Minecraft's light scale, and 0 is an accepted setting.
     */
    private static final ForgeConfigSpec.IntValue TOOLSMITH_TORCH_LIGHT_LEVEL = defineInt(
            "toolsmithTorchLightLevel", "Light level carried by toolsmiths; 0 turns it off.", 14, 0, 15);
    /**
     * The lower bound 1 keeps the interval at least one tick. The upper bound of 72_000 ticks is
     * one hour of game time at 20 ticks per second.
     */
    private static final ForgeConfigSpec.IntValue TOOLSMITH_TORCH_LIGHT_UPDATE_TICKS = defineInt(
            "toolsmithTorchLightUpdateTicks", "Ticks between toolsmith light moves.", 20, 1, 72_000);
    /**
     * Unlike the light update interval, this key accepts 0.
     */
    private static final ForgeConfigSpec.IntValue TOOLSMITH_LEVITATION_DURATION_TICKS = defineInt(
            "toolsmithLevitationDurationTicks", "Ticks before levitation from a toolsmith bullet is removed.", 100, 0, 72_000);
    /**
     * Counts are per level: with the defaults, a level 3 keeper is described as dropping 3 × 2 = 6
     * raw gold and 3 × 4 = 12 nuggets.
     */
    private static final ForgeConfigSpec.IntValue VILLAGER_RAW_GOLD_PER_LEVEL = defineInt(
            "villagerRawGoldPerLevel", "Raw gold dropped by a portal keeper villager per level.", 2, 0, 4096);
    private static final ForgeConfigSpec.IntValue VILLAGER_GOLD_NUGGETS_PER_LEVEL = defineInt(
            "villagerGoldNuggetsPerLevel", "Gold nuggets dropped by a portal keeper villager per level.", 4, 0, 4096);
    private static final ForgeConfigSpec.IntValue MONSTER_GOLD_NUGGET_MIN = defineInt(
            "monsterGoldNuggetMin", "Fewest gold nuggets a monster drops.", 1, 0, 4096);
    private static final ForgeConfigSpec.IntValue MONSTER_GOLD_NUGGET_MAX = defineInt(
            "monsterGoldNuggetMax", "Most gold nuggets a monster drops.", 3, 0, 4096);
    private static final ForgeConfigSpec.IntValue MONSTER_RAW_GOLD_AMOUNT = defineInt(
            "monsterRawGoldAmount", "Raw gold a monster drops when the chance roll hits; 0 turns it off.", 1, 0, 4096);
    /**
     * The lower bound 1 keeps the one-in-N odds defined. A value of 1 means every roll hits, and
     * the default of 10 means about one monster in ten.
     */
    private static final ForgeConfigSpec.IntValue MONSTER_RAW_GOLD_CHANCE = defineInt(
            "monsterRawGoldChance", "A monster drops raw gold one time in this many.", 10, 1, 100_000);
    // Must come after every define call, or the later values are not part of the spec.
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    // Plain copies of the spec values, refreshed on each config load or reload.
    public static boolean netherPortalEnabled;
    public static boolean debugOverlayEnabled;
    public static boolean portalMouseDebugWindow;
    /**
     * Unlike its neighbours this field is private, so other code reads it only through
     * deathsDropEmeralds() and cannot overwrite it. Any class can write the public fields until
     * the next reload replaces them.
     */
    private static boolean deathsDropEmeralds;
    public static double masonTntExplosionRadius;
    public static double masonTntDamageRadius;
    public static double masonTntDamageCap;
    public static double masonTntDamageCapPerLevel;
    public static double librarianFireballDamage;
    public static double librarianFireballDamagePerLevel;
    public static double clericSpitDamage;
    public static double clericSpitDamagePerLevel;
    public static double toolsmithBulletDamage;
    public static double toolsmithBulletDamagePerLevel;
    public static double fishermanTridentDamage;
    public static double fishermanTridentDamagePerLevel;
    public static int toolsmithTorchLightLevel;
    public static int toolsmithTorchLightUpdateTicks;
    public static int toolsmithLevitationDurationTicks;
    public static int villagerRawGoldPerLevel;
    public static int villagerGoldNuggetsPerLevel;
    public static int monsterGoldNuggetMin;
    public static int monsterGoldNuggetMax;
    public static int monsterRawGoldAmount;
    public static int monsterRawGoldChance;

    private EvteToConfig() {
    }

    public static boolean deathsDropEmeralds() {
        return deathsDropEmeralds;
    }

    /**
     * Receives every ModConfigEvent on the mod bus, which covers both the first load and later
     * reloads of any of the mod's configs.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The identity check against SPEC skips events for other configs, so the fields are
        // refreshed only when this spec's values are the ones loaded.
        if (event.getConfig().getSpec() == SPEC) {
            reloadRuntimeFields();
        }
    }

    /**
     * A new key needs three matching pieces: a define above SPEC, a runtime field, and a copy
     * here. Without the copy, the field stays at its Java default for good.
     */
    private static void reloadRuntimeFields() {
        netherPortalEnabled = NETHER_PORTAL_ENABLED.get();
        debugOverlayEnabled = DEBUG_OVERLAY_ENABLED.get();
        portalMouseDebugWindow = PORTAL_MOUSE_DEBUG_WINDOW.get();
        deathsDropEmeralds = DEATHS_DROP_EMERALDS.get();
        masonTntExplosionRadius = MASON_TNT_EXPLOSION_RADIUS.get();
        masonTntDamageRadius = MASON_TNT_DAMAGE_RADIUS.get();
        masonTntDamageCap = MASON_TNT_DAMAGE_CAP.get();
        masonTntDamageCapPerLevel = MASON_TNT_DAMAGE_CAP_PER_LEVEL.get();
        librarianFireballDamage = LIBRARIAN_FIREBALL_DAMAGE.get();
        librarianFireballDamagePerLevel = LIBRARIAN_FIREBALL_DAMAGE_PER_LEVEL.get();
        clericSpitDamage = CLERIC_SPIT_DAMAGE.get();
        clericSpitDamagePerLevel = CLERIC_SPIT_DAMAGE_PER_LEVEL.get();
        toolsmithBulletDamage = TOOLSMITH_BULLET_DAMAGE.get();
        toolsmithBulletDamagePerLevel = TOOLSMITH_BULLET_DAMAGE_PER_LEVEL.get();
        fishermanTridentDamage = FISHERMAN_TRIDENT_DAMAGE.get();
        fishermanTridentDamagePerLevel = FISHERMAN_TRIDENT_DAMAGE_PER_LEVEL.get();
        toolsmithTorchLightLevel = TOOLSMITH_TORCH_LIGHT_LEVEL.get();
        toolsmithTorchLightUpdateTicks = TOOLSMITH_TORCH_LIGHT_UPDATE_TICKS.get();
        toolsmithLevitationDurationTicks = TOOLSMITH_LEVITATION_DURATION_TICKS.get();
        villagerRawGoldPerLevel = VILLAGER_RAW_GOLD_PER_LEVEL.get();
        villagerGoldNuggetsPerLevel = VILLAGER_GOLD_NUGGETS_PER_LEVEL.get();
        monsterGoldNuggetMin = MONSTER_GOLD_NUGGET_MIN.get();
        monsterGoldNuggetMax = MONSTER_GOLD_NUGGET_MAX.get();
        monsterRawGoldAmount = MONSTER_RAW_GOLD_AMOUNT.get();
        monsterRawGoldChance = MONSTER_RAW_GOLD_CHANCE.get();
    }

    /**
     * comment applies to the next define only, so each key's text is attached to exactly that key.
     */
    private static ForgeConfigSpec.IntValue defineInt(String key, String comment, int defaultValue, int min, int max) {
        return BUILDER.comment(comment).defineInRange(key, defaultValue, min, max);
    }

    // Doubles here are damages and radii, so they share the range 0..1000.
    private static ForgeConfigSpec.DoubleValue defineDouble(String key, String comment, double defaultValue) {
        // Every double key passes through here, so changing these bounds changes the accepted
        // range of all damage and radius keys at once.
        return BUILDER.comment(comment).defineInRange(key, defaultValue, 0.0D, 1000.0D);
    }
}
