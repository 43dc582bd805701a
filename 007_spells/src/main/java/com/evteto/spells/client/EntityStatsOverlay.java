/*
 * Draws a four-line text label in the world above each entity within 64 units of the camera while
 * the overlay is enabled. One level-render stage per frame walks the entities the client level
 * returns, builds name, speed, health and damage lines for each, and draws them centred at the
 * entity's position relative to the camera. Damage comes from a snapshot map keyed by entity id
 * that other code pushes in through updateAttackDamage, and it falls back to the entity's own
 * attribute when an id has no entry.
 */
package com.evteto.spells.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Draws per-entity stats above every loaded entity near the camera while enabled. */
@Mod.EventBusSubscriber(modid = "evteto_spells", value = Dist.CLIENT)
public final class EntityStatsOverlay {
    /**
     * Compared against squared distances so no square root is needed; 64 squared is 4096.
     */
    private static final double RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * Starts false, so nothing is drawn until setEnabled(true) is called.
     */
    private static boolean enabled;
    /**
     * Keyed by the integer from the entity's m_19879_; the empty map makes every entity fall back
     * to its local attack attribute.
     */
    private static Map<Integer, Double> serverAttackDamage = Map.of();

    private EntityStatsOverlay() {}

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) serverAttackDamage = Map.of(); // stale server values must not reappear when the overlay is turned on again
    }

    /**
     * Map.copyOf takes a snapshot, so later changes to the caller's map do not show up; it throws
     * on a null map, key or value.
     */
    public static void updateAttackDamage(Map<Integer, Double> values) {
        serverAttackDamage = Map.copyOf(values);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so without the stage check the labels would be drawn
        // several times each frame.
        if (!enabled || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Nothing is drawn with no level loaded, or while the f_92062_ option flag is set.
        if (level == null || minecraft.f_91066_.f_92062_) return;

        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        var buffer = minecraft.m_91269_().m_110104_();
        for (Entity entity : level.m_104735_()) {
            // Entities that pass the m_213877_ check, or are farther than 64 units, get no label.
            if (entity.m_213877_() || entity.m_20238_(cameraPos) > RENDER_DISTANCE_SQR) continue;
            renderEntityStats(event.getPoseStack(), camera, cameraPos, buffer, minecraft.f_91062_, entity);
        }
        // Runs once, after the labels of every entity have been queued into the shared buffer.
        buffer.m_109911_();
    }

    /**
     * The pose is moved to the entity's coordinates minus the camera's, plus 0.55 on the second
     * axis. It is then rotated by the camera value and scaled, and the paired calls around this
     * work leave the shared stack as it was for the next entity.
     */
    private static void renderEntityStats(PoseStack poseStack, Camera camera, Vec3 cameraPos,
            net.minecraft.client.renderer.MultiBufferSource bufferSource, Font font, Entity entity) {
        List<String> lines = linesFor(entity);
        poseStack.m_85836_();
        poseStack.m_85837_(entity.m_20185_() - cameraPos.m_7096_(),
                entity.m_20186_() + entity.m_20206_() + 0.55 - cameraPos.m_7098_(),
                entity.m_20189_() - cameraPos.m_7094_());
        poseStack.m_252781_(camera.m_253121_());
        // Negative x and y flip the font's coordinate space. At 0.02 per unit, a 9-unit text line
        // is 0.18 world units tall.
        poseStack.m_85841_(-0.02F, -0.02F, 0.02F);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (int index = 0; index < lines.size(); index++) {
            String line = lines.get(index);
            // Only index 2, the health line of a living entity, is coloured; every other line,
            // including a non-living "Health: N/A", stays opaque white.
            int color = index == 2 && entity instanceof LivingEntity living ? healthColor(living) : 0xFFFFFFFF;
            drawCentered(font, line, index, color, matrix, bufferSource);
        }
        poseStack.m_85849_();
    }

    /**
     * Always returns exactly four lines in the order name, speed, health, damage;
     * renderEntityStats relies on health being at index 2.
     */
    private static List<String> linesFor(Entity entity) {
        List<String> lines = new ArrayList<>();
        lines.add(entity.m_7755_().getString());
        if (entity instanceof LivingEntity living) {
            lines.add("Speed: " + attribute(living, Attributes.f_22279_));
            lines.add("Health: " + format(living.m_21223_()) + "/" + format(living.m_21233_()));
            lines.add("Damage: " + serverAttackDamage(living));
        } else {
            lines.add("Speed: N/A");
            lines.add("Health: N/A");
            lines.add("Damage: N/A");
        }
        return lines;
    }

    private static void drawCentered(Font font, String text, int line, int color,
            Matrix4f matrix, net.minecraft.client.renderer.MultiBufferSource bufferSource) {
        font.m_271703_(text, -font.m_92895_(text) / 2.0F, line * 9.0F, color, false, matrix, bufferSource,
                Font.DisplayMode.NORMAL, 0x90000000, 0xF000F0);
    }

    private static String attribute(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Returns "N/A" when the entity has no instance of that attribute.
        return instance == null ? "N/A" : format(instance.m_22135_());
    }

    private static String serverAttackDamage(LivingEntity entity) {
        Double damage = serverAttackDamage.get(entity.m_19879_());
        // A server value wins; with {42 -> 7.5} in the map, entity 42 shows "7.50" whatever its
        // local attribute says.
        return damage == null ? attribute(entity, Attributes.f_22281_) : format(damage);
    }

    private static int healthColor(LivingEntity entity) {
        // A maximum of zero or below gives ratio 0, so red, with no division by zero. At 15/20 the
        // ratio is 0.75 (green), at 10/20 it is 0.5 (yellow) and at 6/20 it is 0.3 (red).
        float ratio = entity.m_21233_() <= 0 ? 0 : entity.m_21223_() / entity.m_21233_();
        if (ratio > 0.66F) return 0xFF55FF55;
        if (ratio > 0.33F) return 0xFFFFFF55;
        return 0xFFFF5555;
    }

    private static String format(double value) {
        // Locale.ROOT keeps '.' as the decimal separator on every system; 3.0 becomes "3.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
