/*
 * Holds one dungeon heart's team name and health, keeps both in range and saves them under a
 * nested tag. Each state change ends in markChanged, which flags the entity dirty and pushes a
 * block update, so the packet from getUpdatePacket carries the new data to clients. Team names
 * always pass through KeeperTeams.normalizeKnownTeam and fall back to None, so an unknown name
 * counts as no team.
 */
package com.evteto.gamemode.block.entity;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.registry.GameModeBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

public class DungeonHeartBlockEntity extends BlockEntity {
    private static final String ROOT_TAG = "KeeperGameMode";
    private static final String DUNGEON_HEART_TAG = "DungeonHeart";
    private static final String TEAM_TAG = "Team";
    private static final String HEALTH_TAG = "Health";
    private static final String MAX_HEALTH_TAG = "MaxHealth";

    private String team = "None";
    private float health = 200.0F;
    private float maxHealth = 200.0F;

    public DungeonHeartBlockEntity(BlockPos pos, BlockState blockState) {
        super(GameModeBlockEntities.DUNGEON_HEART.get(), pos, blockState);
    }

    public Optional<String> team() {
        return KeeperTeams.normalizeKnownTeam(team);
    }

    public String teamText() {
        return team().orElse("None");
    }

    public float health() {
        return health;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public boolean hasTeam() {
        return team().isPresent();
    }

    /**
     * Assigning a team, even the same one again, refills health to the configured maximum.
     */
    public void setTeam(String team) {
        this.team = KeeperTeams.normalizeKnownTeam(team).orElse("None");
        resetHealth();
        markChanged();
    }

    public void clearTeam() {
        this.team = "None";
        this.health = configuredMaxHealth();
        this.maxHealth = configuredMaxHealth();
        markChanged();
    }

    public void resetHealth() {
        resetHealth(configuredMaxHealth());
    }

    public void resetHealth(float maximumHealth) {
        // The maximum is floored at 1, so a request of zero or less gives 1/1 and the block's
        // signal divisor never reaches zero.
        this.maxHealth = Math.max(1.0F, maximumHealth);
        this.health = this.maxHealth;
        markChanged();
    }

    public float damage(float amount) {
        // Amounts of zero or less leave health unchanged and send no update; both damage and heal
        // return health after the change.
        if (amount <= 0.0F) {
            return health;
        }
        // Clamped at 0: 30 damage on 20 health leaves 0, which isDestroyed then reports.
        health = Math.max(0.0F, health - amount);
        markChanged();
        return health;
    }

    public float heal(float amount) {
        if (amount <= 0.0F) {
            return health;
        }
        health = Math.min(maxHealth, health + amount);
        markChanged();
        return health;
    }

    public boolean isDestroyed() {
        return health <= 0.0F;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // All fields sit in one child compound of the entity tag, and load reads them back by the
        // same keys.
        CompoundTag root = new CompoundTag();
        root.m_128379_(DUNGEON_HEART_TAG, true);
        root.m_128359_(TEAM_TAG, teamText());
        root.m_128350_(HEALTH_TAG, health);
        root.m_128350_(MAX_HEALTH_TAG, maxHealth);
        tag.m_128365_(ROOT_TAG, root);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        CompoundTag root = tag.m_128469_(ROOT_TAG);
        // The team is normalized again on load, so a saved name that is no longer known reads as
        // None.
        team = KeeperTeams.normalizeKnownTeam(root.m_128461_(TEAM_TAG)).orElse("None");
        // Missing keys fall back to the configured maximum and to full health. Stored values are
        // clamped, so Health 250 with MaxHealth 200 loads as 200/200.
        maxHealth = root.m_128441_(MAX_HEALTH_TAG)
                ? Math.max(1.0F, root.m_128457_(MAX_HEALTH_TAG))
                : configuredMaxHealth();
        health = root.m_128441_(HEALTH_TAG)
                ? Math.max(0.0F, root.m_128457_(HEALTH_TAG))
                : maxHealth;
        health = Math.min(health, maxHealth);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is built from the entity's own save output, so clients receive the same
        // fields that load reads.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // An unbounded render box keeps the crystal and flames, which are drawn above the block,
        // from being culled by the block's bounds.
        return IForgeBlockEntity.INFINITE_EXTENT_AABB;
    }

    private float configuredMaxHealth() {
        return Math.max(1, GameModeConfig.dungeonHeartMaxHealth);
    }

    /**
     * Runs after every mutation. The block update is skipped while the level is null.
     */
    private void markChanged() {
        m_6596_();
        if (f_58857_ != null) {
            // The current state is passed as both the old and the new state, so listeners see only
            // the block entity data change.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
