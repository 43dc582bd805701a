/*
 * Draws each dungeon heart as a spinning, bobbing crystal above the block. When the heart has a
 * team, it also draws four flickering flames at the top corners in the team's colour. All
 * animation comes from the level's game time plus partialTick, so no state is kept between frames.
 * With no level the crystal is skipped and the flames freeze at time zero. Each flame texture has
 * two variants swapped every 16 ticks and a 32-strip vertical UV animation that advances every 2
 * ticks.
 */
package com.evteto.gamemode.client;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class DungeonHeartBlockEntityRenderer implements BlockEntityRenderer<DungeonHeartBlockEntity> {
    /**
     * The crystal texture is in the default namespace, and the model parts come from the layer
     * fetched in the constructor.
     */
    private static final ResourceLocation END_CRYSTAL_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/end_crystal/end_crystal.png");
    private static final RenderType END_CRYSTAL_RENDER_TYPE = RenderType.m_110458_(END_CRYSTAL_TEXTURE);
    /**
     * X and Z component of a unit axis halfway between X and Z, used as the tilt axis for each
     * crystal layer.
     */
    private static final float SIN_45 = (float) Math.sin(Math.PI / 4.0D);
    private static final int FLAME_FRAME_COUNT = 32;

    private static final ResourceLocation GREEN_FLAME_0 = texture("fire_0_green");
    private static final ResourceLocation GREEN_FLAME_1 = texture("fire_1_green");
    private static final ResourceLocation BLUE_FLAME_0 = texture("fire_0_blue");
    private static final ResourceLocation BLUE_FLAME_1 = texture("fire_1_blue");
    private static final ResourceLocation RED_FLAME_0 = texture("fire_0_red");
    private static final ResourceLocation RED_FLAME_1 = texture("fire_1_red");
    private static final ResourceLocation YELLOW_FLAME_0 = texture("fire_0_yellow");
    private static final ResourceLocation YELLOW_FLAME_1 = texture("fire_1_yellow");

    private final ModelPart glass;
    private final ModelPart cube;

    public DungeonHeartBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The layer must have children named glass and cube.
        ModelPart root = context.m_173582_(ModelLayers.f_171145_);
        this.glass = root.m_171324_("glass");
        this.cube = root.m_171324_("cube");
    }

    @Override
    public void m_6922_(DungeonHeartBlockEntity heart, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        renderFloatingCrystal(heart, partialTick, poseStack, bufferSource);

        if (heart.hasTeam()) {
            renderTeamFlames(heart, partialTick, poseStack, bufferSource);
        }
    }

    @Override
    public boolean m_5932_(DungeonHeartBlockEntity heart) {
        return true;
    }

    @Override
    public int m_142163_() {
        // Hearts are drawn out to a distance of 1024.
        return 1024;
    }

    @Override
    public boolean m_142756_(DungeonHeartBlockEntity heart, Vec3 cameraPosition) {
        return true;
    }

    private void renderFloatingCrystal(DungeonHeartBlockEntity heart, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Level level = heart.m_58904_();
        if (level == null) {
            return;
        }

        // Adding the packed block position mod 360 puts hearts at different positions out of step;
        // floorMod keeps the offset in 0..359 even when the packed value is negative.
        float age = level.m_46467_() + partialTick + Math.floorMod(heart.m_58899_().m_121878_(), 360L);
        float rotation = age * 1.2F;
        // The crystal bobs up and down by 0.055 blocks, with a period of about 52 ticks (2π/0.12).
        float bob = 0.055F * (float) Math.sin(age * 0.12F);
        VertexConsumer consumer = bufferSource.m_6299_(END_CRYSTAL_RENDER_TYPE);

        // Push and pop are paired, so these transforms don't leak into the flame drawing that
        // follows.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 1.22D + bob, 0.5D);
        poseStack.m_85841_(0.46F, 0.46F, 0.46F);
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
        poseStack.m_252880_(0.0F, -0.5F, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        poseStack.m_252880_(0.0F, 1.1F, 0.0F);
        poseStack.m_252781_(new Quaternionf().setAngleAxis((float) (Math.PI / 3.0D), SIN_45, 0.0F, SIN_45));
        // A fixed packed light and no overlay are used, so the crystal ignores the packedLight and
        // packedOverlay arguments.
        this.glass.m_104301_(poseStack, consumer, 15728880, OverlayTexture.f_118083_);
        // Each inner layer is 0.875 the size of the previous one and turned again by the same tilt
        // and spin, so the cube ends up at about 0.766 the size of the outer glass.
        poseStack.m_85841_(0.875F, 0.875F, 0.875F);
        poseStack.m_252781_(new Quaternionf().setAngleAxis((float) (Math.PI / 3.0D), SIN_45, 0.0F, SIN_45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        this.glass.m_104301_(poseStack, consumer, 15728880, OverlayTexture.f_118083_);
        poseStack.m_85841_(0.875F, 0.875F, 0.875F);
        poseStack.m_252781_(new Quaternionf().setAngleAxis((float) (Math.PI / 3.0D), SIN_45, 0.0F, SIN_45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        this.cube.m_104301_(poseStack, consumer, 15728880, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    private void renderTeamFlames(DungeonHeartBlockEntity heart, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        // One texture serves all four flames in a frame, picked from the team and the 16-tick
        // toggle.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(teamFlameTexture(heart.teamText(), heart, partialTick)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Alpha and the UV strip are computed once per frame and shared by all four flames; only
        // size and height vary per corner.
        int alpha = animatedFlameAlpha(heart, partialTick);
        float[] frameUv = flameFrameUv(heart, partialTick);

        // Corners sit 0.18 blocks in from each edge, and phase offsets 1.2 radians apart keep the
        // four flames out of step.
        drawCornerFlame(consumer, pose, normal, 0.18F, 0.18F, alpha, 0.0F, heart, partialTick, frameUv);
        drawCornerFlame(consumer, pose, normal, 0.82F, 0.18F, alpha, 1.2F, heart, partialTick, frameUv);
        drawCornerFlame(consumer, pose, normal, 0.18F, 0.82F, alpha, 2.4F, heart, partialTick, frameUv);
        drawCornerFlame(consumer, pose, normal, 0.82F, 0.82F, alpha, 3.6F, heart, partialTick, frameUv);
    }

    private static void drawCornerFlame(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float centerX, float centerZ, int alpha, float phaseOffset, DungeonHeartBlockEntity heart, float partialTick, float[] frameUv) {
        float animation = flameAnimation(heart, partialTick, phaseOffset);
        // With animation in 0..1, the half-width spans 0.110–0.128, the base 1.080–1.090 and the
        // top 1.430–1.470.
        float halfSize = 0.110F + 0.018F * animation;
        float minY = 1.080F + 0.010F * animation;
        float maxY = 1.430F + 0.040F * animation;
        // Each flame is made of two crossed vertical planes, one along X and one along Z.
        drawSizedPlane(consumer, pose, normal, centerX - halfSize, centerZ, centerX + halfSize, centerZ, minY, maxY, alpha, frameUv[0], frameUv[1]);
        drawSizedPlane(consumer, pose, normal, centerX, centerZ - halfSize, centerX, centerZ + halfSize, minY, maxY, alpha, frameUv[0], frameUv[1]);
    }

    private static void drawSizedPlane(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x1, float z1, float x2, float z2, float minY, float maxY, int alpha, float minV, float maxV) {
        // Each plane is emitted twice, the second time in reversed vertex order, so it shows from
        // both sides.
        vertex(consumer, pose, normal, x1, maxY, z1, 0.0F, minV, alpha);
        vertex(consumer, pose, normal, x2, maxY, z2, 1.0F, minV, alpha);
        vertex(consumer, pose, normal, x2, minY, z2, 1.0F, maxV, alpha);
        vertex(consumer, pose, normal, x1, minY, z1, 0.0F, maxV, alpha);
        vertex(consumer, pose, normal, x1, minY, z1, 0.0F, maxV, alpha);
        vertex(consumer, pose, normal, x2, minY, z2, 1.0F, maxV, alpha);
        vertex(consumer, pose, normal, x2, maxY, z2, 1.0F, minV, alpha);
        vertex(consumer, pose, normal, x1, maxY, z1, 0.0F, minV, alpha);
    }

    /**
     * Every vertex is untinted white with the given alpha, a fixed light value and an upward
     * normal.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v, int alpha) {
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static ResourceLocation teamFlameTexture(String team, DungeonHeartBlockEntity heart, float partialTick) {
        boolean secondFrame = flameFrame(heart, partialTick);
        // Blue, Red and Yellow have their own textures, and any other normalized name falls back
        // to green.
        return switch (KeeperTeams.normalizeTeamName(team)) {
            case "Blue" -> secondFrame ? BLUE_FLAME_1 : BLUE_FLAME_0;
            case "Red" -> secondFrame ? RED_FLAME_1 : RED_FLAME_0;
            case "Yellow" -> secondFrame ? YELLOW_FLAME_1 : YELLOW_FLAME_0;
            default -> secondFrame ? GREEN_FLAME_1 : GREEN_FLAME_0;
        };
    }

    private static boolean flameFrame(DungeonHeartBlockEntity heart, float partialTick) {
        long gameTime = heart.m_58904_() == null ? 0L : heart.m_58904_().m_46467_();
        // Toggles every 16 ticks: ticks 0–15 give frame 0 and ticks 16–31 give frame 1.
        return ((int) ((gameTime + partialTick) / 16.0F)) % 2 == 1;
    }

    private static float[] flameFrameUv(DungeonHeartBlockEntity heart, float partialTick) {
        long gameTime = heart.m_58904_() == null ? 0L : heart.m_58904_().m_46467_();
        // Advances one strip every 2 ticks and wraps after 32 strips, a 64-tick cycle; floorMod
        // keeps the index in range even if the int cast turns negative. Frame 5 maps to v
        // 0.15625–0.1875.
        int frame = Math.floorMod((int) ((gameTime + partialTick) / 2.0F), FLAME_FRAME_COUNT);
        float minV = frame / (float) FLAME_FRAME_COUNT;
        float maxV = (frame + 1) / (float) FLAME_FRAME_COUNT;
        return new float[] { minV, maxV };
    }

    private static int animatedFlameAlpha(DungeonHeartBlockEntity heart, float partialTick) {
        float flicker = 0.82F + 0.18F * flameAnimation(heart, partialTick, 0.0F);
        // Flicker runs from 0.82 of full opacity up to full: animation 0 gives round(209.1) = 209
        // and animation 1 gives 255.
        return Math.round(flicker * 255.0F);
    }

    private static float flameAnimation(DungeonHeartBlockEntity heart, float partialTick, float phaseOffset) {
        long gameTime = heart.m_58904_() == null ? 0L : heart.m_58904_().m_46467_();
        // A sine wave shifted into 0..1, with about 18 ticks per cycle (2π/0.35).
        return 0.5F + 0.5F * (float) Math.sin((gameTime + partialTick) * 0.35F + phaseOffset);
    }

    private static ResourceLocation texture(String name) {
        // All flame textures sit under the mod's textures/block folder as PNG files.
        return ResourceLocation.fromNamespaceAndPath("evteto_game_mode", "textures/block/" + name + ".png");
    }
}
