/*
 * Tests the spells module through a stub host. Casts use the spell icon in a hotbar slot, pay from
 * the raw gold stack in slot 8, and target mobs spawned along the z axis with team tags. Results
 * are read from effects, attributes, health, the gold count, chat lines and the strings the client
 * overlay renders. Further tests cover the config command, the high-res item property, the
 * villager and stats test commands, and the rules that keep spell icons in the inventory.
 */
package com.evteto.spells;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.team.KeeperTeams;
import com.evteto.spells.registry.SpellItems;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class SpellsTest {
    @TempDir
    Path dir;
    ExampleHost h;
    ServerPlayer p;
    ServerLevel lvl;

    @BeforeEach
    void start() {
        h = ExampleHost.start(dir);
        p = h.player();
        lvl = p.m_284548_();
    }

    <T extends LivingEntity> T spawn(EntityType<T> type, String team, double z) {
        // Mobs stand at (0, 0, z), so z is their distance along that axis; 5 is in range, 30 is
        // not. A null team leaves the mob without a team.
        T e = type.m_20615_(lvl);
        e.m_6027_(0, 0, z);
        if (team != null) KeeperTeams.setTeam(e, team);
        lvl.m_7967_(e);
        return e;
    }

    // Right-click with the icon in hotbar slot n (login fills 0-3: strength, speed, lightning, heal).
    void use(int n) {
        // Selects the slot on the server inventory, has the held item handle a main-hand use, then
        // runs an empty line through the host.
        p.m_150109_().selected = n;
        p.m_21205_().m_41720_().m_7203_(lvl, p, InteractionHand.MAIN_HAND);
        h.run("");
    }

    void gold(int n) {
        // Slot 8 holds the payment stack that casts take raw gold from.
        p.m_150109_().f_35974_.set(8, new ItemStack(Items.f_151053_, n));
    }

    int gold() {
        return p.m_150109_().f_35974_.get(8).m_41613_();
    }

    String last() {
        List<String> received = p.received;
        // Throws if the player has received no messages.
        return received.get(received.size() - 1);
    }

    void overlay(String text) {
        // The overlay must have rendered exactly one string.
        assertEquals(List.of(text), h.client().render().strings);
    }

    boolean leftClick(boolean attack) {
        // Returns true when a listener cancelled the event, which happens when the click was taken
        // for a cast.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(attack));
        h.run("");
        return cancelled;
    }

    @Test
    void spellsCastOnAimedTargetForRawGold() {
        gold(20);
        LivingEntity ally = spawn(EntityType.f_20531_, "Green", 5);
        use(0);
        assertTrue(ally.m_21023_(MobEffects.f_19600_));
        assertEquals(5.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
        // The strength cast costs 3: 20 becomes 17, and the ally's attack damage becomes 5.0.
        assertEquals(17, gold());
        use(1);
        assertEquals(1, ally.effects.get(MobEffects.f_19596_).amplifier);
        assertEquals(14, gold());
        ally.m_21153_(3);
        use(3);
        // The heal takes health from 3 to 19, adding the 16.0 listed as healAmount, and costs 4
        // (14 becomes 10).
        assertEquals(19, ally.m_21223_());
        assertTrue(lvl.particles.contains(ParticleTypes.f_123750_));
        assertEquals(10, gold());
        ally.m_146870_();
        LivingEntity foe = spawn(EntityType.f_20492_, "Red", 5);
        use(2);
        assertEquals(16, foe.m_21223_());
        assertTrue(lvl.entities.stream().anyMatch(e -> e instanceof LightningBolt b && b.visualOnly));
        // The lightning cast takes the foe from 20 to 16 and costs 8, leaving 2; four casts leave
        // four entries in the stats.
        assertEquals(2, gold());
        assertEquals(4, p.stats.size());
    }

    @Test
    void refusalsReachClientOverlay() {
        use(0);
        overlay("Nothing there");
        // A cast with no target shows "Nothing there" and plays a sound.
        assertTrue(lvl.sounds.contains(SoundEvents.f_12507_));
        LivingEntity far = spawn(EntityType.f_20492_, "Green", 30);
        use(0);
        overlay("Out of range");
        far.m_146870_();
        LivingEntity ally = spawn(EntityType.f_20492_, "Green", 5);
        use(2);
        overlay("Invalid target");
        lvl.m_7731_(new BlockPos(0, 1, 3), Blocks.f_50069_.m_49966_(), 3);
        use(0);
        // The stone block at z 3 stands between the player and the ally at z 5, so the cast finds
        // nothing.
        overlay("Nothing there");
        lvl.m_7471_(new BlockPos(0, 1, 3), false);
        gold(2);
        use(0);
        overlay("Not enough gold");
        // With 2 gold against a cost of 3, the cast is refused and no gold is taken.
        assertEquals(2, gold());
        KeeperModuleManager.setEnabledModules(h.server(), Set.of("keepercore"));
        h.client().f_91074_.m_150109_().f_35974_.set(0, new ItemStack(SpellItems.STRENGTH_SPELL.get()));
        // With only keepercore enabled, a left click with a spell icon is cancelled and shows that
        // spells are disabled, and no effect is applied.
        assertTrue(leftClick(true));
        overlay("Spells are disabled");
        assertFalse(ally.m_21023_(MobEffects.f_19600_));
    }

    @Test
    void targetRules() {
        gold(64);
        LivingEntity neutral = spawn(EntityType.f_20492_, null, 5);
        use(0);
        overlay("Invalid target");
        neutral.m_146870_();
        LivingEntity stand = spawn(EntityType.ARMOR_STAND, "Green", 5);
        use(3);
        // Healing an ally armor stand is refused while friendly fire is off.
        overlay("Invalid target");
        h.run("keeper_spells_config set friendlyFireEnabled true");
        use(3);
        stand.m_146870_();
        LivingEntity foe = spawn(EntityType.f_20492_, "Red", 5);
        use(0);
        assertTrue(foe.m_21023_(MobEffects.f_19600_));
        use(2);
        assertEquals(20, foe.m_21223_());
        // The bolt is a real one carrying damage 4 this time, while the foe's health still reads
        // 20.
        assertTrue(lvl.entities.stream().anyMatch(e -> e instanceof LightningBolt b && !b.visualOnly && b.damage == 4));
        // The costs were heal 4, strength 3 and lightning 8, so 64 - 15 = 49.
        assertEquals(64 - 4 - 3 - 8, gold());
        p.m_150110_().f_35937_ = true;
        use(0);
        // With the abilities flag f_35937_ set, the cast leaves the gold at 49.
        assertEquals(49, gold());
    }

    @Test
    void leftClickSendsCastRequest() {
        gold(5);
        LivingEntity ally = spawn(EntityType.f_20492_, "Green", 5);
        Inventory client = h.client().f_91074_.m_150109_();
        // Without a spell icon in the selected slot, the click is not cancelled.
        assertFalse(leftClick(true));
        client.f_35974_.set(0, new ItemStack(SpellItems.SPEED_SPELL.get()));
        assertFalse(leftClick(false));
        // A non-attack click with a spell icon is neither cancelled nor charged.
        assertEquals(5, gold());
        p.m_150109_().selected = 1;
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(true);
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        // The cast click is cancelled and does not swing the hand; the speed spell then lands and
        // costs 3 (5 becomes 2).
        assertFalse(click.swingHand);
        h.run("");
        assertTrue(ally.m_21023_(MobEffects.f_19596_));
        assertEquals(2, gold());
    }

    @Test
    void configCommand() throws Exception {
        h.run("keeper_spells_config list");
        // Page one lists all 18 keys; starting at 18 lists only the last key.
        assertTrue(last().startsWith("[chat] EvteTo Spells config values 1-18 of 18:\nkeep_spell_icons = true (Boolean)"), last());
        h.run("keeper_spells_config list 18");
        assertEquals("[chat] EvteTo Spells config values 18-18 of 18:\nhealAmount = 16.0 (Double)", last());
        h.run("keeper_spells_config get strengthCostRawGold");
        assertEquals("[chat] strengthCostRawGold = 3 (Integer)", last());
        h.run("keeper_spells_config get nope");
        assertEquals("[chat] Unknown EvteTo Spells config key: nope", last());
        h.run("keeper_spells_config set keep_spell_icons maybe");
        assertEquals("[chat] Could not set EvteTo Spells config keep_spell_icons: Expected true or false", last());
        h.run("keeper_spells_config set strengthCostRawGold 1.5");
        assertTrue(last().startsWith("[chat] Could not set EvteTo Spells config strengthCostRawGold: "), last());
        h.run("keeper_spells_config set strengthCostRawGold 5");
        assertTrue(last().startsWith("[chat] strengthCostRawGold = 5 (Integer)\nConfig file edited: "), last());
        assertTrue(Files.readString(dir.resolve("config/evteto-spells-common.toml")).contains("strengthCostRawGold = 5"));
        gold(4);
        spawn(EntityType.f_20492_, "Green", 5);
        use(0);
        // After the strength cost is raised to 5, 4 gold is no longer enough.
        overlay("Not enough gold");
        p.permissionLevel = 1;
        h.run("keeper_spells_config list");
        // At permission level 1 the command is not available, so the parser reports it as unknown.
        assertTrue(p.received.contains("[chat] Unknown or incomplete command, see below for error"));
    }

    @Test
    void highResIconSetting() {
        Item icon = SpellItems.HEAL_SPELL.get();
        var property = ItemProperties.get(icon, ResourceLocation.fromNamespaceAndPath("evteto_spells", "high_res"));
        assertEquals(0, property.call(new ItemStack(icon), null, null, 0));
        h.run("keeper_spells_config set enableHighRes true");
        // The high_res item property reads 1 while enableHighRes is true and 0 otherwise.
        assertEquals(1, property.call(new ItemStack(icon), null, null, 0));
        h.run("keeper_spells_config set enableHighRes false");
        assertEquals(0, property.call(new ItemStack(icon), null, null, 0));
    }

    @Test
    void testCommands() {
        LivingEntity villager = spawn(EntityType.f_20492_, null, 5);
        h.run("KeeperSpells VillagerHealth set 40");
        assertEquals("[chat] Set 1 villager(s) to 40.00 health.", last());
        assertEquals(40, villager.m_21223_());
        assertEquals(40, villager.m_21233_());
        h.run("KeeperSpells VillagerHealth set 0");
        // The argument has a minimum of 1.0, so 0 is rejected and health stays at 40.
        assertTrue(p.received.contains("[chat] Double must not be less than 1.0, found 0.0"));
        assertEquals(40, villager.m_21223_());
        LivingEntity zp = spawn(EntityType.f_20531_, null, 3);
        // Adding the zombie to the client world as well lets the overlay render its stats.
        h.client().f_91073_.entities.add(zp);
        h.run("KeeperSpells EntityStats true");
        assertEquals("[chat] Entity stats overlay enabled.", last());
        h.tick(5);
        zp.m_21051_(Attributes.f_22281_).m_22100_(9);
        // The overlay still shows the old 2.00 damage, because the value it draws lags until the
        // next update arrives.
        assertTrue(stats().contains("Damage: 2.00"), stats().toString());
        h.tick(5);
        assertTrue(stats().contains("Damage: 9.00"));
        h.run("KeeperSpells EntityStats false");
        // Turning the overlay off stops it from drawing any stats.
        assertEquals(List.of(), stats());
    }

    List<String> stats() {
        var buffers = h.client().m_91269_().m_110104_();
        // Clears the strings first, so the list holds only what this render pass drew.
        buffers.strings.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera()));
        return List.copyOf(buffers.strings);
    }

    @Test
    void spellIconsKept() {
        Inventory inv = p.m_150109_();
        Item strength = SpellItems.STRENGTH_SPELL.get();
        assertEquals(List.of(SpellItems.STRENGTH_SPELL.get(), SpellItems.SPEED_SPELL.get(), SpellItems.LIGHTNING_SPELL.get(), SpellItems.HEAL_SPELL.get()),
                inv.f_35974_.subList(0, 4).stream().map(ItemStack::m_41720_).toList());
        Inventory chest = new Inventory();
        chest.m_6836_(0, inv.f_35974_.get(0));
        inv.f_35974_.set(0, ItemStack.f_41583_);
        inv.f_35976_.set(0, new ItemStack(SpellItems.SPEED_SPELL.get(), 3));
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(p, new AbstractContainerMenu(1, new Slot(chest, 0), new Slot(inv, 0)) {}));
        assertTrue(chest.m_8020_(0).m_41619_());
        assertTrue(inv.f_35974_.get(0).m_150930_(strength));
        // Closing the container moves the strength icon from the chest back into slot 0 and clears
        // the speed icons from the f_35976_ list.
        assertTrue(inv.f_35976_.get(0).m_41619_());
        ItemEntity drop = new ItemEntity(lvl, 0, 0, 0, new ItemStack(strength));
        assertTrue(MinecraftForge.EVENT_BUS.post(new ItemTossEvent(drop, p)));
        assertTrue(drop.m_213877_());
        // Tossing an icon is cancelled and the dropped entity removed; the level also refuses a
        // dropped icon, while raw gold can still be dropped.
        assertFalse(lvl.m_7967_(new ItemEntity(lvl, 0, 0, 0, new ItemStack(strength))));
        assertTrue(lvl.m_7967_(new ItemEntity(lvl, 0, 0, 0, new ItemStack(Items.f_151053_))));
        ServerPlayer respawned = h.server().m_6846_().respawn(p, false);
        // After respawning, the four icons are still there.
        assertEquals(4, respawned.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).count());
        h.run("keeper_spells_config set keep_spell_icons false");
        assertFalse(MinecraftForge.EVENT_BUS.post(new ItemTossEvent(new ItemEntity(lvl, 0, 0, 0, new ItemStack(strength)), p)));
        // With keep_spell_icons off, tossing an icon is allowed and the level accepts it.
        assertTrue(lvl.m_7967_(new ItemEntity(lvl, 0, 0, 0, new ItemStack(strength))));
        respawned.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        h.run("keeper_spells_config set keep_spell_icons true");
        // Turning the setting back on puts the missing strength icon back into slot 0.
        assertTrue(respawned.m_150109_().f_35974_.get(0).m_150930_(strength));
    }

    @Test
    void strengthFallbackExpires() {
        h.run("keeper_spells_config set strengthDurationTicks 20");
        gold(3);
        LivingEntity ally = spawn(EntityType.f_20531_, "Green", 5);
        use(0);
        assertEquals(5.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
        h.tick(19);
        assertEquals(5.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
        h.tick(1);
        // With strengthDurationTicks at 20, the damage stays at 5.0 through tick 19 and drops back
        // to 2.0 on tick 20, when the effect and the EvteToSpells persistent tag are both gone.
        assertEquals(2.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
        assertFalse(ally.m_21023_(MobEffects.f_19600_));
        assertFalse(ally.getPersistentData().m_128441_("EvteToSpells"));
        gold(3);
        use(0);
        assertEquals(5.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
        KeeperModuleManager.setEnabledModules(h.server(), Set.of("keepercore"));
        h.tick(1);
        // Disabling the spells module removes an active strength bonus on the next tick.
        assertEquals(2.0, ally.m_21051_(Attributes.f_22281_).m_22135_());
    }
}
