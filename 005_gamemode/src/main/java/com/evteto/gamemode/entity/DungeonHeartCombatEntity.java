/*
 * A fixed mob that stands at a dungeon heart block and serves as its attack target, while the
 * heart block entity holds the real health. Each tick it copies the heart's team, max health and
 * health and snaps back to the block, and it removes itself once the heart is gone, has no team or
 * is destroyed. A hit counts only in the ACTIVE phase from an eligible attacker. The vanilla hurt
 * logic measures the effective damage, DungeonHeartManager applies it to the heart, and the health
 * is then re-synced from the heart. The heart position is saved to and loaded from NBT.
 */
package com.evteto.gamemode.entity;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.match.MatchPlayerStateManager;
import com.evteto.gamemode.match.MatchStatsManager;
import com.evteto.gamemode.registry.GameModeEntityTypes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class DungeonHeartCombatEntity extends PathfinderMob {
	private static final String HEART_X_TAG = "HeartX";
	private static final String HEART_Y_TAG = "HeartY";
	private static final String HEART_Z_TAG = "HeartZ";

	/**
	 * Stays at the origin until bindToHeart or loading from NBT sets it.
	 */
	private BlockPos heartPos = BlockPos.f_121853_;

	public DungeonHeartCombatEntity(EntityType<? extends DungeonHeartCombatEntity> entityType, Level level) {
		super(entityType, level);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_21530_();
		this.f_21364_ = 0;
	}

	public static DungeonHeartCombatEntity create(ServerLevel level, BlockPos heartPos, String team) {
		DungeonHeartCombatEntity entity = new DungeonHeartCombatEntity(
				GameModeEntityTypes.DUNGEON_HEART_COMBAT.get(),
				level);
		entity.bindToHeart(level, heartPos, team);
		return entity;
	}

	/**
	 * The first attribute is the same one syncPositionAndHealth overwrites with the heart's max
	 * health, so 2048 only holds until the first sync.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 2048.0)
				.m_22268_(Attributes.f_22279_, 0.0)
				.m_22268_(Attributes.f_22277_, 48.0)
				.m_22268_(Attributes.f_22278_, 1.0);
	}

	public void bindToHeart(ServerLevel level, BlockPos heartPos, String team) {
		this.heartPos = heartPos.m_7949_();
		KeeperTeams.setTeam(this, team);
		this.m_21530_();
		syncPositionAndHealth(level);
	}

	public boolean isLinkedTo(BlockPos pos) {
		return this.heartPos.equals(pos);
	}

	public boolean isAttackTargetActive() {
		// On the client this always returns false, because the heart and match phase are looked up
		// only through a ServerLevel.
		if (!(m_9236_() instanceof ServerLevel level)) {
			return false;
		}

		Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, heartPos);
		return heart.isPresent()
				&& heart.get().hasTeam()
				&& !heart.get().isDestroyed()
				&& GameModeSavedData.get(level.m_7654_()).phase() == MatchPhase.ACTIVE;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// When the game mode is disabled for this entity, only the inherited tick runs, and the
		// pinning and heart checks are skipped.
		if (!EvteToGameMode.isEnabled(this)) {
			return;
		}

		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		if (!(m_9236_() instanceof ServerLevel level)) {
			return;
		}

		Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, heartPos);
		if (heart.isEmpty() || !heart.get().hasTeam() || heart.get().isDestroyed()) {
			this.m_146870_();
			return;
		}

		syncPositionAndHealth(level);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Client-side calls and zero or negative amounts are rejected before any heart lookup.
		if (m_9236_().f_46443_ || amount <= 0.0F || !(m_9236_() instanceof ServerLevel level)) {
			return false;
		}

		if (GameModeSavedData.get(level.m_7654_()).phase() != MatchPhase.ACTIVE) {
			return false;
		}

		Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, heartPos);
		if (heart.isEmpty() || !heart.get().hasTeam() || heart.get().isDestroyed()) {
			this.m_146870_();
			return false;
		}

		Optional<String> heartTeam = heart.get().team();
		// A heart that reports hasTeam but has no team value is also not damageable.
		if (heartTeam.isEmpty() || !canDamageHeart(source, level, heartTeam.get())) {
			return false;
		}

		// The sync first makes healthBefore equal the heart's current health, not a stale local
		// value.
		syncPositionAndHealth(level);
		float healthBefore = this.m_21223_();
		boolean vanillaAcceptedDamage = super.m_6469_(source, amount);
		if (!vanillaAcceptedDamage) {
			return false;
		}

		// The damage is the health drop after vanilla processing. For example, from 100 to 94
		// gives 6. If health did not drop, a resync restores the value and the hit reports false.
		float damage = Math.max(0.0F, healthBefore - this.m_21223_());
		if (damage <= 0.0F) {
			syncPositionAndHealth(level);
			return false;
		}

		float heartHealthBefore = heart.get().health();
		DungeonHeartManager.Result result = DungeonHeartManager.damageTrackedHeart(level, heartPos, damage);
		Entity attacker = source.m_7639_();
		if (attacker instanceof ServerPlayer player) {
			if (result.ok()) {
				// The stat gets the drop in the heart's own health, read after the manager call,
				// not the amount passed in, and it is floored at 0.
				MatchStatsManager.onDungeonHeartDamage(player, Math.max(0.0F, heartHealthBefore - heart.get().health()));
			}
			// The manager's message goes to the attacking player whether or not the damage
			// succeeded.
			player.m_5661_(Component.m_237113_(result.message()), true);
		}
		if (!this.m_213877_()) {
			syncPositionAndHealth(level);
		}
		// If the manager rejects the hit, this reports false even though vanilla lowered local
		// health; the sync above has already reset it from the heart.
		return result.ok();
	}

	@Override
	public boolean m_6087_() {
		return isAttackTargetActive();
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public void m_7334_(Entity entity) {
		// Other entities never push this target.
	}

	@Override
	public void m_5997_(double x, double y, double z) {
		// Keeps the target pinned to its heart position.
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean m_8023_() {
		return true;
	}

	@Override
	public boolean m_6149_() {
		return false;
	}

	@Override
	protected boolean m_6125_() {
		return false;
	}

	@Nullable
	@Override
	protected SoundEvent m_7975_(DamageSource damageSource) {
		return null;
	}

	@Nullable
	@Override
	protected SoundEvent m_5592_() {
		return null;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_(HEART_X_TAG, heartPos.m_123341_());
		tag.m_128405_(HEART_Y_TAG, heartPos.m_123342_());
		tag.m_128405_(HEART_Z_TAG, heartPos.m_123343_());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// The three ints written in m_7380_ are read back here, and a missing tag reads as 0.
		heartPos = new BlockPos(tag.m_128451_(HEART_X_TAG), tag.m_128451_(HEART_Y_TAG), tag.m_128451_(HEART_Z_TAG));
		this.m_21530_();
	}

	private boolean canDamageHeart(DamageSource source, ServerLevel level, String heartTeam) {
		// Damage with no causing entity is always allowed. A player without a team is refused with
		// a message, and a ghost player is refused. A teamless non-player is allowed, and anyone
		// else is allowed unless their team is friendly to the heart's team.
		Entity attacker = source.m_7639_();
		if (attacker == null) {
			return true;
		}

		Optional<String> attackerTeam = KeeperTeams.getTeam(attacker);
		if (attacker instanceof Player && attackerTeam.isEmpty()) {
			if (attacker instanceof ServerPlayer player) {
				player.m_5661_(Component.m_237113_("Select a EvteTo team before attacking a Dungeon Heart."), true);
			}
			return false;
		}

		if (attacker instanceof ServerPlayer player && MatchPlayerStateManager.isGhost(player)) {
			player.m_5661_(Component.m_237113_("Ghosts cannot damage Dungeon Hearts."), true);
			return false;
		}

		return attackerTeam
				.map(team -> !KeeperTeams.areFriendlyTeams(level, team, heartTeam))
				.orElse(true);
	}

	private void syncPositionAndHealth(ServerLevel level) {
		Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, heartPos);
		heart.ifPresent(blockEntity -> {
			KeeperTeams.setTeam(this, blockEntity.teamText());
			// Both values are floored at 1, so a sync never sets this mob to zero health even when
			// the heart reports 0.
			this.m_21051_(Attributes.f_22276_).m_22100_(Math.max(1.0F, blockEntity.maxHealth()));
			this.m_21153_(Math.max(1.0F, blockEntity.health()));
		});

		// Centred on the block horizontally, at its base vertically. The fields assigned next get
		// the same coordinates, so the position stays fixed between syncs.
		this.m_6034_(heartPos.m_123341_() + 0.5, heartPos.m_123342_(), heartPos.m_123343_() + 0.5);
		this.f_19854_ = this.m_20185_();
		this.f_19855_ = this.m_20186_();
		this.f_19856_ = this.m_20189_();
	}
}
