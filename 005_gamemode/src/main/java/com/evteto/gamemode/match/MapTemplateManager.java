/*
 * Saves a selected world region as a structure-template .nbt file together with the offsets of its
 * two marker corners, and places such a file back into a level at a chosen spot and rotation.
 * saveSelectedArena writes the corner offsets next to the template data. loadMap reads those
 * offsets to pick a rotation and origin, wipes the destination box, places the template, then
 * records the active template name, origin, size and rotation in GameModeSavedData.
 * reloadActiveMap and clearActiveArenaLooseItems act on that stored state, so a load must have
 * succeeded before they do anything. Name checks, file lookup and listing all go through
 * safeMapName and templateDirectory.
 */
package com.evteto.gamemode.match;

import com.evteto.core.debug.KeeperDebugLog;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.integration.AggressiveVillagersIntegration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.FMLPaths;

public final class MapTemplateManager {
    /**
     * A name of 1 to 64 letters, digits, underscores or hyphens cannot hold a path separator or a
     * dot, so a checked name cannot leave the template directory when it is turned into a file
     * path.
     */
    private static final Pattern MAP_NAME = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    /**
     * Templates copied out of the mod's resources by seedBundledTemplates. Like any other file,
     * each one shows in listings only if its name passes MAP_NAME.
     */
    private static final List<String> BUNDLED_TEMPLATES = List.of(
            "evteto-32x64-example-map",
            "over-world",
            "pve_2ply"
    );
    /**
     * Extra keys written beside the template data. Each holds an X/Y/Z compound giving the offset
     * of one marker corner from the saved region's min corner.
     */
    private static final String TEMPLATE_POS_1_TAG = "KeeperCraftPos1";
    private static final String TEMPLATE_POS_2_TAG = "KeeperCraftPos2";
    private static final String X_TAG = "X";
    private static final String Y_TAG = "Y";
    private static final String Z_TAG = "Z";

    private MapTemplateManager() {
    }

    /**
     * Checks the name, then that a selection exists, then that it is in this level's dimension.
     * Each check fails with a message and writes nothing. On success it captures the region from
     * the selection's min corner with its size, and writes the file under the lowercased name,
     * replacing any file of that name.
     */
    public static Result saveSelectedArena(ServerLevel level, String name) {
        Optional<String> safeName = safeMapName(name);
        if (safeName.isEmpty()) {
            return Result.fail("Map names can only use letters, numbers, underscores, and hyphens.");
        }

        GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
        Optional<GameModeSavedData.SelectedArena> selectedArena = data.selectedArena();
        if (selectedArena.isEmpty()) {
            return Result.fail("Set arena pos1 and pos2 in the same dimension before saving a map.");
        }

        GameModeSavedData.SelectedArena arena = selectedArena.get();
        if (!arena.dimension().equals(level.m_46472_().m_135782_())) {
            return Result.fail("The selected arena is in " + arena.dimension() + ", but you are in " + level.m_46472_().m_135782_() + ".");
        }

        try {
            // The configured directory may not exist yet on the first save.
            Files.createDirectories(templateDirectory());
            StructureTemplate template = new StructureTemplate();
            template.m_74612_("EvteTo Game Mode");
            template.m_163802_(level, arena.min(), arena.size(), true, Blocks.f_50454_);
            CompoundTag tag = template.m_74618_(new CompoundTag());
            // Corners are stored relative to the min corner so that a later load can place the map
            // anywhere. For example, pos1 (105,64,40) with min (100,60,40) is stored as (5,4,0).
            tag.m_128365_(TEMPLATE_POS_1_TAG, saveOffset(arena.pos1().m_121996_(arena.min())));
            tag.m_128365_(TEMPLATE_POS_2_TAG, saveOffset(arena.pos2().m_121996_(arena.min())));
            NbtIo.m_128944_(tag, templateFile(safeName.get()));
            return Result.ok("Saved EvteTo map template '" + safeName.get() + "' with pos1 " + formatPos(arena.pos1())
                    + " and pos2 " + formatPos(arena.pos2()) + " size " + sizeText(arena.size()) + ".");
        } catch (IOException exception) {
            return Result.fail("Could not save map template '" + safeName.get() + "': " + exception.getMessage());
        }
    }

    /**
     * Places the map facing north so that its saved pos1 lands exactly on targetPos1.
     */
    public static Result loadMapAt(ServerLevel level, String name, BlockPos targetPos1) {
        return loadMapAt(level, name, targetPos1, Direction.NORTH);
    }

    /**
     * The rotation comes from facing and the saved corners. The origin is then shifted so that the
     * saved pos1 lands on targetPos1.
     */
    public static Result loadMapAt(ServerLevel level, String name, BlockPos targetPos1, Direction facing) {
        return loadMap(level, name, targetPos1, facing, null, false);
    }

    /**
     * Used only by reloadActiveMap. The origin and rotation are both taken as given, which skips
     * corner-based alignment.
     */
    private static Result loadMapAtOrigin(ServerLevel level, String name, BlockPos origin, Rotation rotation) {
        return loadMap(level, name, origin, Direction.NORTH, rotation, true);
    }

    /**
     * Shared path for every load. It runs in this order: validate the name and the file, read the
     * template, resolve rotation and origin, clear the destination box, place, then update saved
     * data, rescan hearts and remove loose items. A failed placement returns before saved data is
     * touched, but by then the box has already been cleared.
     */
    private static Result loadMap(ServerLevel level, String name, BlockPos requestedPos, Direction facing, Rotation forcedRotation, boolean requestedPosIsOrigin) {
        Optional<String> safeName = safeMapName(name);
        if (safeName.isEmpty()) {
            return Result.fail("Map names can only use letters, numbers, underscores, and hyphens.");
        }

        File file = templateFile(safeName.get());
        // Goes through templateFile, so a file whose name differs only in letter case is also
        // found.
        if (!file.isFile()) {
            return Result.fail("Map template not found: " + safeName.get());
        }

        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(level.m_9598_().m_255025_(Registries.f_256747_), tag);
            Vec3i size = template.m_163801_();

            TemplateCorners corners = loadTemplateCorners(tag, size);
            // A forced rotation (from a reload) wins. Otherwise the rotation is chosen so the
            // saved corners line up with facing.
            Rotation appliedRotation = forcedRotation == null ? rotationForFacing(facing, corners) : forcedRotation;
            // When aligning by pos1, origin = requested − rotated pos1, so placedPos1 below equals
            // requestedPos. For example, pos1 offset (0,0,7) with NONE and requested (10,64,20)
            // gives origin (10,64,13).
            BlockPos origin = requestedPosIsOrigin
                    ? requestedPos
                    : requestedPos.m_121996_(transformOffset(corners.pos1(), appliedRotation));
            BlockPos placedPos1 = origin.m_121955_(transformOffset(corners.pos1(), appliedRotation));
            BlockPos placedPos2 = origin.m_121955_(transformOffset(corners.pos2(), appliedRotation));
            // The box is built with the same rotation as the offsets, turned about the origin.
            // Clearing, heart rescans and item removal therefore cover the rotated footprint
            // rather than the unrotated one.
            BoundingBox destinationBounds = boundsFromAnchor(origin, size, appliedRotation);
            KeeperDebugLog.append("GameMode", "Loading map '" + safeName.get()
                    + "': savedPos1=" + formatPos(corners.pos1())
                    + ", savedPos2=" + formatPos(corners.pos2())
                    + ", requestedPos=" + formatPos(requestedPos)
                    + ", requestedPosIsOrigin=" + requestedPosIsOrigin
                    + ", facing=" + facing
                    + ", rotation=" + appliedRotation
                    + ", origin=" + formatPos(origin)
                    + ", placedPos1=" + formatPos(placedPos1)
                    + ", placedPos2=" + formatPos(placedPos2)
                    + ".");
            // Old blocks and non-player entities in the box are removed before placement, so
            // nothing from a previous map stays inside the footprint.
            clearBounds(level, destinationBounds);

            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .m_74392_(false)
                    .m_74405_(true)
                    .m_163782_(false)
                    .m_74379_(appliedRotation)
                    .m_74385_(BlockPos.f_121853_);
            // A false result aborts here, before any saved data changes.
            boolean placed = template.m_230328_(level, origin, origin, settings, level.m_213780_(), 3);
            if (!placed) {
                return Result.fail("Could not place map template '" + safeName.get() + "'.");
            }

            GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
            data.setActiveTemplate(safeName.get());
            // Stores the origin, not the requested pos1, along with size and rotation.
            // reloadActiveMap and boundsFromActiveArena rebuild the same placement and box from
            // these values.
            data.setActiveArena(level.m_46472_().m_135782_(), origin, size, appliedRotation);
            // Queued emerald ore respawns are discarded on every successful load.
            data.clearPendingEmeraldOreRespawns();

            // Hearts are rescanned only inside the new box, and the count found is reported in the
            // message.
            int hearts = DungeonHeartManager.rescanHeartsInArea(level, destinationBounds);
            clearLooseItems(level, destinationBounds);
            return Result.ok("Loaded EvteTo map template '" + safeName.get() + "' at " + formatPos(placedPos1)
                    + " size " + sizeText(size)
                    + " rotation " + appliedRotation.name()
                    + " pos2 " + formatPos(placedPos2)
                    + ". Dungeon Hearts found: " + hearts + ".");
        } catch (IOException exception) {
            return Result.fail("Could not load map template '" + safeName.get() + "': " + exception.getMessage());
        }
    }

    /**
     * Fails when no template name or arena is stored, or when the stored dimension is not loaded.
     * Otherwise it places the stored template again at the stored origin and rotation, which also
     * clears the box again first.
     */
    public static Result reloadActiveMap(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.activeTemplateName().isBlank() || data.activeArena().isEmpty()) {
            return Result.fail("No active map template is loaded.");
        }
        GameModeSavedData.ActiveArena activeArena = data.activeArena().get();
        ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, activeArena.dimension());
        ServerLevel level = server.m_129880_(dimensionKey);
        if (level == null) {
            return Result.fail("Active map dimension is not loaded: " + activeArena.dimension());
        }
        return loadMapAtOrigin(level, data.activeTemplateName(), activeArena.anchor(), activeArena.rotation());
    }

    /**
     * Copies each bundled template from the classpath into the template directory and never
     * overwrites an existing file, so edited copies survive restarts. A missing resource is logged
     * and skipped. Any IOException stops the remaining copies and is logged.
     */
    public static void seedBundledTemplates() {
        Path directory = templateDirectory().toAbsolutePath().normalize();
        try {
            Files.createDirectories(directory);
            for (String templateName : BUNDLED_TEMPLATES) {
                Path target = directory.resolve(templateName + ".nbt");
                if (Files.exists(target)) {
                    continue;
                }
                String resourcePath = "/data/evteto_game_mode/map_templates/" + templateName + ".nbt";
                try (InputStream input = MapTemplateManager.class.getResourceAsStream(resourcePath)) {
                    if (input == null) {
                        EvteToGameMode.LOGGER.warn("Bundled EvteTo map template is missing: {}", resourcePath);
                        continue;
                    }
                    Files.copy(input, target);
                    EvteToGameMode.LOGGER.info("Installed bundled EvteTo map template: {}", target);
                }
            }
        } catch (IOException exception) {
            EvteToGameMode.LOGGER.warn("Could not install bundled EvteTo map templates in {}", directory, exception);
        }
    }

    /**
     * Does nothing, silently, when no arena is stored or its dimension is not loaded.
     */
    public static void clearActiveArenaLooseItems(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.activeArena().isEmpty()) {
            return;
        }
        GameModeSavedData.ActiveArena activeArena = data.activeArena().get();
        ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, activeArena.dimension());
        ServerLevel level = server.m_129880_(dimensionKey);
        if (level == null) {
            return;
        }
        clearLooseItems(level, boundsFromActiveArena(activeArena));
    }

    /**
     * Builds player-facing text with the absolute directory and the sorted template names,
     * creating the directory if needed. An IOException becomes a failed Result.
     */
    public static Result listMapTemplates() {
        Path directory = templateDirectory().toAbsolutePath().normalize();
        try {
            Files.createDirectories(directory);
            List<String> names = listMapTemplateNames(directory);
            StringBuilder text = new StringBuilder();
            text.append("EvteTo map template directory:").append("\n")
                    .append(directory).append("\n")
                    .append("Add custom .nbt map templates here.");
            if (names.isEmpty()) {
                text.append("\nNo map templates found.");
            } else {
                text.append("\nMap templates:");
                names.forEach(name -> text.append("\n- ").append(name));
            }
            return Result.ok(text.toString());
        } catch (IOException exception) {
            return Result.fail("Could not list map templates in " + directory + ": " + exception.getMessage());
        }
    }

    /**
     * Returns the same names as listMapTemplates, but gives an empty list on any IOException
     * instead of a message.
     */
    public static List<String> mapTemplateNames() {
        try {
            Path directory = templateDirectory().toAbsolutePath().normalize();
            Files.createDirectories(directory);
            return listMapTemplateNames(directory);
        } catch (IOException exception) {
            return List.of();
        }
    }

    public static BoundingBox boundsFromAnchor(BlockPos anchor, Vec3i size) {
        return boundsFromAnchor(anchor, size, Rotation.NONE);
    }

    public static BoundingBox boundsFromActiveArena(GameModeSavedData.ActiveArena arena) {
        return boundsFromAnchor(arena.anchor(), arena.size(), arena.rotation());
    }

    /**
     * Turns an anchor and an unrotated size into the world box covered when the template is turned
     * about the anchor. A quarter turn swaps the X and Z extents, and the box grows toward
     * negative X or Z depending on the turn. Y always runs upward from the anchor. For example,
     * anchor (10,64,20), size 5x3x8, CLOCKWISE_90 gives X 3..10, Y 64..66, Z 20..24. A null
     * rotation counts as NONE.
     */
    public static BoundingBox boundsFromAnchor(BlockPos anchor, Vec3i size, Rotation rotation) {
        int minOffsetX;
        int maxOffsetX;
        int minOffsetZ;
        int maxOffsetZ;
        switch (rotation == null ? Rotation.NONE : rotation) {
            case CLOCKWISE_90 -> {
                minOffsetX = -(size.m_123343_() - 1);
                maxOffsetX = 0;
                minOffsetZ = 0;
                maxOffsetZ = size.m_123341_() - 1;
            }
            case CLOCKWISE_180 -> {
                minOffsetX = -(size.m_123341_() - 1);
                maxOffsetX = 0;
                minOffsetZ = -(size.m_123343_() - 1);
                maxOffsetZ = 0;
            }
            case COUNTERCLOCKWISE_90 -> {
                minOffsetX = 0;
                maxOffsetX = size.m_123343_() - 1;
                minOffsetZ = -(size.m_123341_() - 1);
                maxOffsetZ = 0;
            }
            default -> {
                minOffsetX = 0;
                maxOffsetX = size.m_123341_() - 1;
                minOffsetZ = 0;
                maxOffsetZ = size.m_123343_() - 1;
            }
        }
        return new BoundingBox(
                anchor.m_123341_() + minOffsetX,
                anchor.m_123342_(),
                anchor.m_123343_() + minOffsetZ,
                anchor.m_123341_() + maxOffsetX,
                anchor.m_123342_() + size.m_123342_() - 1,
                anchor.m_123343_() + maxOffsetZ
        );
    }

    /**
     * Rotates the pos1-to-pos2 diagonal by each rotation in turn and tests its sign along the
     * facing and right-hand step vectors. For example, the fallback corners of a 5x3x8 template
     * give diagonal (4,2,-7). Facing NORTH, NONE already gives forward 7 and right 4, so it is
     * returned. A facing that is not horizontal counts as NORTH.
     */
    private static Rotation rotationForFacing(Direction facing, TemplateCorners corners) {
        Direction horizontalFacing = facing.m_122434_().m_122479_() ? facing : Direction.NORTH;
        Direction right = horizontalFacing.m_122427_();
        BlockPos diagonal = corners.pos2().m_121996_(corners.pos1());
        // Pick the first rotation that puts pos2 ahead of and to the right of pos1.
        for (Rotation rotation : List.of(
                Rotation.NONE,
                Rotation.CLOCKWISE_90,
                Rotation.CLOCKWISE_180,
                Rotation.COUNTERCLOCKWISE_90
        )) {
            BlockPos transformed = transformOffset(diagonal, rotation);
            // Dot products of the rotated diagonal with the facing and right-hand step vectors.
            // The Y component plays no part.
            int forwardDistance = transformed.m_123341_() * horizontalFacing.m_122429_()
                    + transformed.m_123343_() * horizontalFacing.m_122431_();
            int rightDistance = transformed.m_123341_() * right.m_122429_()
                    + transformed.m_123343_() * right.m_122431_();
            if (forwardDistance > 0 && rightDistance > 0) {
                return rotation;
            }
        }

        // Reached only when the diagonal's X or Z is zero. When both are non-zero, the four
        // rotations cover every sign quadrant, so the loop always returns first.
        return switch (horizontalFacing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Uses the stored corners only when both keys hold compound tags and each offset lies inside
     * the template size. Otherwise it uses the fallback corners; for size 5x3x8 these are pos1
     * (0,0,7) and pos2 (4,2,0). Math.max keeps a zero size from producing -1.
     */
    private static TemplateCorners loadTemplateCorners(CompoundTag tag, Vec3i size) {
        if (tag.m_128425_(TEMPLATE_POS_1_TAG, 10) && tag.m_128425_(TEMPLATE_POS_2_TAG, 10)) {
            BlockPos pos1 = loadOffset(tag.m_128469_(TEMPLATE_POS_1_TAG));
            BlockPos pos2 = loadOffset(tag.m_128469_(TEMPLATE_POS_2_TAG));
            if (isInsideTemplate(pos1, size) && isInsideTemplate(pos2, size)) {
                return new TemplateCorners(pos1, pos2);
            }
        }
        // No valid stored corners: fall back to opposite bottom/top corners of the template.
        return new TemplateCorners(
                new BlockPos(0, 0, Math.max(0, size.m_123343_() - 1)),
                new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1), 0)
        );
    }

    /**
     * Each coordinate must be in 0..size-1, since the size itself is one past the last block.
     */
    private static boolean isInsideTemplate(BlockPos pos, Vec3i size) {
        return pos.m_123341_() >= 0 && pos.m_123341_() < size.m_123341_()
                && pos.m_123342_() >= 0 && pos.m_123342_() < size.m_123342_()
                && pos.m_123343_() >= 0 && pos.m_123343_() < size.m_123343_();
    }

    /**
     * Rotates an offset about (0,0,0) with no mirror, the same zero pivot given to the placement
     * settings. This keeps computed corners in agreement with where the placed blocks end up.
     */
    private static BlockPos transformOffset(Vec3i offset, Rotation rotation) {
        return StructureTemplate.m_74593_(
                new BlockPos(offset.m_123341_(), offset.m_123342_(), offset.m_123343_()),
                Mirror.NONE,
                rotation,
                BlockPos.f_121853_
        );
    }

    private static CompoundTag saveOffset(Vec3i offset) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(X_TAG, offset.m_123341_());
        tag.m_128405_(Y_TAG, offset.m_123342_());
        tag.m_128405_(Z_TAG, offset.m_123343_());
        return tag;
    }

    /**
     * Keys that are absent read as 0.
     */
    private static BlockPos loadOffset(CompoundTag tag) {
        return new BlockPos(
                tag.m_128451_(X_TAG),
                tag.m_128451_(Y_TAG),
                tag.m_128451_(Z_TAG)
        );
    }

    /**
     * An absolute configured path is used as it stands. A relative one is resolved against the
     * game directory.
     */
    public static Path templateDirectory() {
        Path configured = Path.of(GameModeConfig.templateDirectory);
        if (configured.isAbsolute()) {
            return configured;
        }
        return FMLPaths.GAMEDIR.get().resolve(configured).normalize();
    }

    /**
     * The entity box adds 1 to each max because a BoundingBox holds inclusive block coordinates,
     * while an AABB max is an exclusive edge; without it, entities in the last block layer would
     * be missed. Entities go first, then the villager job map is reset, then every block in the
     * box is overwritten.
     */
    private static void clearBounds(ServerLevel level, BoundingBox bounds) {
        AABB entityBounds = new AABB(
                bounds.m_162395_(),
                bounds.m_162396_(),
                bounds.m_162398_(),
                bounds.m_162399_() + 1.0,
                bounds.m_162400_() + 1.0,
                bounds.m_162401_() + 1.0
        );
        // Players are skipped so that reloading a map never removes anyone standing in the arena.
        for (Entity entity : level.m_6249_(null, entityBounds, candidate -> !(candidate instanceof Player))) {
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        AggressiveVillagersIntegration.resetJobMapIfInstalled(level.m_7654_(), "map template clear");

        for (BlockPos pos : BlockPos.m_121976_(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_())) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Uses the same +1 widening as clearBounds, but discards only item entities.
     */
    private static void clearLooseItems(ServerLevel level, BoundingBox bounds) {
        AABB entityBounds = new AABB(
                bounds.m_162395_(),
                bounds.m_162396_(),
                bounds.m_162398_(),
                bounds.m_162399_() + 1.0,
                bounds.m_162400_() + 1.0,
                bounds.m_162401_() + 1.0
        );
        for (ItemEntity item : level.m_45976_(ItemEntity.class, entityBounds)) {
            item.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Trims, checks MAP_NAME, then lowercases. For example, " PvE_2ply " becomes "pve_2ply", while
     * null, blank or "a/b" give empty.
     */
    private static Optional<String> safeMapName(String name) {
        String cleanName = name == null ? "" : name.trim();
        if (!MAP_NAME.matcher(cleanName).matches()) {
            return Optional.empty();
        }
        return Optional.of(cleanName.toLowerCase(Locale.ROOT));
    }

    /**
     * Keeps regular files ending in .nbt in any letter case, strips the four-character suffix, and
     * drops names that fail MAP_NAME. Names keep their file casing and sort case-sensitively, so
     * "B" comes before "a".
     */
    private static List<String> listMapTemplateNames(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            return files
                    .filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(name -> name.toLowerCase(Locale.ROOT).endsWith(".nbt"))
                    .map(name -> name.substring(0, name.length() - 4))
                    .filter(name -> safeMapName(name).isPresent())
                    .sorted()
                    .toList();
        }
    }

    // Names are matched without case, so a listed custom file such as Arena.nbt loads as arena.
    private static File templateFile(String name) {
        File file = templateDirectory().resolve(name + ".nbt").toFile();
        // The directory is scanned only when the exact name is missing. listFiles gives null if
        // the directory cannot be read, and when several case variants match, the first entry it
        // returns is used.
        File[] matches = file.isFile() ? null
                : templateDirectory().toFile().listFiles((directory, other) -> other.equalsIgnoreCase(file.getName()));
        return matches == null || matches.length == 0 ? file : matches[0];
    }

    private static String formatPos(BlockPos pos) {
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }

    private static String sizeText(Vec3i size) {
        return size.m_123341_() + "x" + size.m_123342_() + "x" + size.m_123343_();
    }

    /**
     * Outcome handed back to callers: a success flag plus a player-readable message. Failures are
     * reported this way instead of being thrown.
     */
    public record Result(boolean ok, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /**
     * Marker corners, stored as offsets inside the unrotated template.
     */
    private record TemplateCorners(BlockPos pos1, BlockPos pos2) {
    }
}
