/*
 * Draws a short client-side burst at a block position: flames for the first 500 ms, red sparks
 * until 900 ms and smoke until 2000 ms, each drawn as camera-facing textured quads. spawn queues
 * an Effect in the shared static EFFECTS list. onRenderLevel walks that list in the
 * AFTER_PARTICLES stage, drops expired entries and hands the rest to renderEffect, which calls
 * renderRedSparks and drawBillboard. onClientTick also prunes expired entries, so the list shrinks
 * even on frames where nothing is drawn. Timing is measured in wall-clock milliseconds from
 * startMs, and spark directions come from a per-effect seed, so they stay the same from frame to
 * frame.
 */
package com.evteto.gamemode.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "evteto_game_mode", value = Dist.CLIENT)
public final class DungeonHeartDeathEffectRenderer {
    /**
     * All three lifetimes count from the same start; smoke lasts longest, so its lifetime alone
     * decides when an effect is removed.
     */
    private static final long FLAME_LIFETIME_MS = 500L;
    private static final long SPARK_LIFETIME_MS = 900L;
    private static final long SMOKE_LIFETIME_MS = 2_000L;
    /**
     * Number of equal vertical strips that fireFrameUv divides the fire textures into.
     */
    private static final int FIRE_FRAME_COUNT = 32;
    private static final int SPARK_COUNT = 28;
    private static final ResourceLocation FIRE_0_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/fire_0.png");
    private static final ResourceLocation FIRE_1_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/fire_1.png");
    private static final ResourceLocation SPARK_TEXTURE = ResourceLocation.withDefaultNamespace("textures/particle/generic_7.png");
    /**
     * Twelve frames, shown in order across the smoke lifetime.
     */
    private static final ResourceLocation[] SMOKE_TEXTURES = {
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_0.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_1.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_2.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_3.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_4.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_5.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_6.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_7.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_8.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_9.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_10.png"),
            ResourceLocation.withDefaultNamespace("textures/particle/big_smoke_11.png")
    };

    /**
     * Holds every live effect; entries are added only by spawn and removed only by age or when no
     * level is loaded.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();

    private DungeonHeartDeathEffectRenderer() {
    }

    public static void spawn(BlockPos pos) {
        // startMs is wall-clock time, so the animation runs in real time whatever the tick rate;
        // the seed comes from the block position, so two effects at the same position get the same
        // spark pattern.
        EFFECTS.add(new Effect(Vec3.m_82512_(pos).m_82520_(0.0D, 0.35D, 0.0D), System.currentTimeMillis(), pos.m_121878_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks arrive in both START and END phases; filtering to END prunes once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        long now = System.currentTimeMillis();
        // Drops effects older than 2000 ms even when no frame reaches the render stage below.
        EFFECTS.removeIf(effect -> now - effect.startMs() > SMOKE_LIFETIME_MS);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only in AFTER_PARTICLES puts the quads after the vanilla particles; an empty
        // list skips all buffer work.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded, queued effects are discarded rather than kept for a later frame.
        if (minecraft.f_91073_ == null) {
            EFFECTS.clear();
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();

        // An explicit iterator lets expired effects be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            long ageMs = now - effect.startMs();
            if (ageMs > SMOKE_LIFETIME_MS) {
                iterator.remove();
                continue;
            }

            renderEffect(effect, ageMs, poseStack, camera, cameraPos, bufferSource);
        }

        // Called once, after every live effect has queued its quads into the shared buffer source.
        bufferSource.m_109911_();
    }

    private static void renderEffect(
            Effect effect,
            long ageMs,
            PoseStack poseStack,
            Camera camera,
            Vec3 cameraPos,
            MultiBufferSource bufferSource
    ) {
        // Flame phase, only for the first 500 ms. Example at 250 ms: progress 0.5, eased 0.875,
        // and alpha stays 1 because progress is below 0.62, so fading starts at 310 ms.
        if (ageMs <= FLAME_LIFETIME_MS) {
            float progress = Mth.m_14036_(ageMs / (float) FLAME_LIFETIME_MS, 0.0F, 1.0F);
            float eased = easeOutCubic(progress);
            float width = Mth.m_14179_(eased, 1.5F, 4.7F);
            float height = Mth.m_14179_(eased, 1.8F, 4.3F);
            // Past 0.62, the remaining 0.38 of progress is rescaled to 0..1; for example, progress
            // 0.81 gives 0.5.
            float alpha = progress < 0.62F ? 1.0F : Mth.m_14179_((progress - 0.62F) / 0.38F, 1.0F, 0.0F);
            float[] fireUv = fireFrameUv(ageMs);
            // Two layered quads share one fire frame: an outer layer from FIRE_0 and a narrower,
            // shorter, paler FIRE_1 layer inside it, each lifted by a fraction of the current
            // height.
            drawBillboard(effect.center().m_82520_(0.0D, height * 0.38D, 0.0D), width, height, cameraPos, camera, poseStack,
                    bufferSource.m_6299_(RenderType.m_110473_(FIRE_0_TEXTURE)), 1.0F, 0.78F, 0.42F, alpha, fireUv[0], fireUv[1]);
            drawBillboard(effect.center().m_82520_(0.0D, height * 0.33D, 0.0D), width * 0.70F, height * 0.82F, cameraPos, camera, poseStack,
                    bufferSource.m_6299_(RenderType.m_110473_(FIRE_1_TEXTURE)), 1.0F, 0.98F, 0.68F, alpha * 0.92F, fireUv[0], fireUv[1]);
        }

        // Sparks check their own 900 ms lifetime, so they outlast the flames.
        renderRedSparks(effect, ageMs, poseStack, camera, cameraPos, bufferSource);

        // Smoke runs the full 2000 ms. Size uses one branch for the first 70% of progress and
        // another for the last 30%. Alpha uses one branch for the first 20% and another for the
        // rest.
        float smokeProgress = Mth.m_14036_(ageMs / (float) SMOKE_LIFETIME_MS, 0.0F, 1.0F);
        float rise = Mth.m_14179_(easeOutCubic(smokeProgress), 0.45F, 2.6F);
        float smokeSize = smokeProgress < 0.70F
                ? Mth.m_14179_(smokeProgress / 0.70F, 1.25F, 4.9F)
                : Mth.m_14179_((smokeProgress - 0.70F) / 0.30F, 4.9F, 0.70F);
        float alpha = smokeProgress < 0.20F
                ? Mth.m_14179_(smokeProgress / 0.20F, 0.0F, 0.78F)
                : Mth.m_14179_((smokeProgress - 0.20F) / 0.80F, 0.78F, 0.0F);
        float shade = Mth.m_14179_(smokeProgress, 0.18F, 0.38F);
        // Example: 1000 ms gives progress 0.5 and frame 6. At exactly 2000 ms, progress 1.0 would
        // give 12, one past the last index, so the frame is held inside 0..11.
        int smokeFrame = Mth.m_14045_((int) (smokeProgress * SMOKE_TEXTURES.length), 0, SMOKE_TEXTURES.length - 1);
        // Smoke uses the whole texture height, V 0 to 1, unlike the strip-selecting fire frames.
        drawBillboard(effect.center().m_82520_(0.0D, rise, 0.0D), smokeSize, smokeSize, cameraPos, camera, poseStack,
                bufferSource.m_6299_(RenderType.m_110473_(SMOKE_TEXTURES[smokeFrame])), shade, shade, shade, alpha, 0.0F, 1.0F);
    }

    private static void renderRedSparks(
            Effect effect,
            long ageMs,
            PoseStack poseStack,
            Camera camera,
            Vec3 cameraPos,
            MultiBufferSource bufferSource
    ) {
        // After 900 ms no spark is drawn at all.
        if (ageMs > SPARK_LIFETIME_MS) {
            return;
        }

        float progress = Mth.m_14036_(ageMs / (float) SPARK_LIFETIME_MS, 0.0F, 1.0F);
        float distance = Mth.m_14179_(easeOutCubic(progress), 0.45F, 4.8F);
        float size = Mth.m_14179_(progress, 0.24F, 0.08F);
        // Alpha stays full until progress 0.72, about 648 ms, then the remaining 0.28 is rescaled
        // to 0..1.
        float alpha = progress < 0.72F ? 1.0F : Mth.m_14179_((progress - 0.72F) / 0.28F, 1.0F, 0.0F);
        // One consumer is shared by all 28 sparks because they share a single texture.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(SPARK_TEXTURE));

        for (int index = 0; index < SPARK_COUNT; index++) {
            // The same seed and index give the same direction every frame, so sparks keep their
            // paths instead of jittering.
            Vec3 direction = sparkDirection(effect.seed(), index);
            // Sparks start from a point raised 1.35 above the center and spread by distance along
            // their direction. The y term -0.95·progress² reaches -0.95 at the end, bending the
            // paths downward late in the animation.
            Vec3 position = effect.center()
                    .m_82520_(0.0D, 1.35D, 0.0D)
                    .m_82549_(direction.m_82490_(distance))
                    .m_82520_(0.0D, -0.95D * progress * progress, 0.0D);
            // Colours are chosen by index: index 0 gives 1.0/0.38/0.08, index 1 gives
            // 0.95/0.12/0.02, and index 12 gives 1.0/0.38/0.02.
            float red = index % 3 == 0 ? 1.0F : 0.95F;
            float green = index % 4 == 0 ? 0.38F : 0.12F;
            float blue = index % 5 == 0 ? 0.08F : 0.02F;
            drawBillboard(position, size, size, cameraPos, camera, poseStack, consumer, red, green, blue, alpha, 0.0F, 1.0F);
        }
    }

    private static void drawBillboard(
            Vec3 center,
            float width,
            float height,
            Vec3 cameraPos,
            Camera camera,
            PoseStack poseStack,
            VertexConsumer consumer,
            float red,
            float green,
            float blue,
            float alpha,
            float minV,
            float maxV
    ) {
        // The push/pop pair keeps this quad's translation and rotation from leaking into the next
        // billboard.
        poseStack.m_85836_();
        // The quad's position is taken relative to the camera position.
        poseStack.m_85837_(center.f_82479_ - cameraPos.f_82479_, center.f_82480_ - cameraPos.f_82480_, center.f_82481_ - cameraPos.f_82481_);
        // Rotating by the camera's orientation keeps the quad facing the viewer.
        poseStack.m_252781_(camera.m_253121_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;

        // Corners run counter-clockwise from bottom-left; bottom corners take maxV and top corners
        // minV, so the texture stands upright.
        vertex(consumer, matrix, normal, -halfWidth, -halfHeight, 0.0F, 0.0F, maxV, red, green, blue, alpha);
        vertex(consumer, matrix, normal, halfWidth, -halfHeight, 0.0F, 1.0F, maxV, red, green, blue, alpha);
        vertex(consumer, matrix, normal, halfWidth, halfHeight, 0.0F, 1.0F, minV, red, green, blue, alpha);
        vertex(consumer, matrix, normal, -halfWidth, halfHeight, 0.0F, 0.0F, minV, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // Colour channels scale from 0..1 to 0..255 with rounding, so 0.78 becomes 199; every
        // vertex gets the same fixed light value and an upward normal.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(Math.round(red * 255.0F), Math.round(green * 255.0F), Math.round(blue * 255.0F), Math.round(alpha * 255.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static float[] fireFrameUv(long ageMs) {
        // One frame every 20 ms. At 250 ms, frame 12 gives V from 0.375 to 0.40625. Within the 500
        // ms flame phase the frame reaches only 25, so the wrap never happens there.
        int frame = Math.floorMod((int) (ageMs / 20L), FIRE_FRAME_COUNT);
        float minV = frame / (float) FIRE_FRAME_COUNT;
        float maxV = (frame + 1) / (float) FIRE_FRAME_COUNT;
        return new float[] {minV, maxV};
    }

    /**
     * Fast start and slow finish: 0 maps to 0, 0.5 to 0.875 and 1 to 1.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    private static Vec3 sparkDirection(long seed, int index) {
        // Spreads the sparks around the vertical axis by index, and turns the whole pattern by an
        // amount taken from the seed's low 8 bits (0..255).
        double yaw = index * 2.399963229728653D + (seed & 0xFFL) * 0.017453292519943295D;
        // Horizontal reach falls in 0.72..1.0 and y in -0.18..0.58; the different salts give each
        // spark two unrelated noise values.
        double horizontal = 0.72D + 0.28D * normalizedNoise(seed, index, 11);
        double y = -0.18D + 0.76D * normalizedNoise(seed, index, 29);
        double x = Math.cos(yaw) * horizontal;
        double z = Math.sin(yaw) * horizontal;
        return new Vec3(x, y, z).m_82541_();
    }

    private static double normalizedNoise(long seed, int index, int salt) {
        // Mixes seed, index and salt into one 64-bit value, then scrambles it with shifts and
        // multiplies that wrap on overflow. The low 16 bits divided by 65535 give a value from 0
        // to 1 inclusive.
        long value = seed ^ (index * 341873128712L) ^ (salt * 132897987541L);
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return (value & 0xFFFFL) / 65535.0D;
    }

    /**
     * One spawned burst; its whole animation is derived from its age and these three values.
     */
    private record Effect(Vec3 center, long startMs, long seed) {
    }
}
