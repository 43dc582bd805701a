/*
 * Adds gold or emerald drops when a living entity dies off the client side. Villagers flagged as
 * portal-spawned Keeper villagers drop an amount scaled by their level, unless gold drops are
 * suppressed for them. Any other Enemy drops a random number of nuggets plus an occasional fixed
 * amount of raw gold. Both paths feed addCurrencyDrops, which either folds everything into one
 * emerald stack or spawns separate raw gold and nugget stacks at the entity's position.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.villager.KeeperVillagerData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds configured loot drops for Keeper Craft villagers and hostile mobs. */
@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperLootEvents {
   private KeeperLootEvents() {
   }

   @SubscribeEvent
   public static void onLivingDrops(LivingDropsEvent event) {
      LivingEntity entity = event.getEntity();
      if (!EvteTo.isEnabled(entity) || entity.m_9236_().m_5776_()) {
         return;
      }

      // A Keeper villager returns here, so it never also takes the monster path.
      if (entity instanceof Villager villager && KeeperVillagerData.isPortalSpawnedKeeperVillager(villager)) {
         addKeeperVillagerDrops(event, villager);
         return;
      }

      if (entity instanceof Enemy) {
         addMonsterDrops(event, entity);
      }
   }

   private static void addKeeperVillagerDrops(LivingDropsEvent event, Villager villager) {
      if (KeeperVillagerData.shouldSuppressGoldDrops(villager)) {
         return;
      }

      // The level is floored at 1, so a villager that reports level 0 still drops something; for
      // example, level 3 with 2 raw gold per level gives 6.
      int level = Math.max(1, villager.m_7141_().m_35576_());
      int rawGoldCount = level * EvteToConfig.villagerRawGoldPerLevel;
      int nuggetCount = level * EvteToConfig.villagerGoldNuggetsPerLevel;
      addCurrencyDrops(event, rawGoldCount, nuggetCount);
   }

   private static void addMonsterDrops(LivingDropsEvent event, LivingEntity entity) {
      // Min and max are put in order, so a swapped config still gives a valid range. For example,
      // min 5 and max 2 become the range 2 to 5, and a draw with bound 4 adds 0 to 3.
      int minNuggets = Math.min(EvteToConfig.monsterGoldNuggetMin, EvteToConfig.monsterGoldNuggetMax);
      int maxNuggets = Math.max(EvteToConfig.monsterGoldNuggetMin, EvteToConfig.monsterGoldNuggetMax);
      int nuggetCount = minNuggets;
      if (maxNuggets > minNuggets) {
         nuggetCount += entity.m_217043_().m_188503_(maxNuggets - minNuggets + 1);
      }

      int rawGoldCount = 0;
      // Raw gold drops on a 1 in monsterRawGoldChance roll. The amount is tested first, so no roll
      // is made when the amount is 0.
      if (EvteToConfig.monsterRawGoldAmount > 0
            && entity.m_217043_().m_188503_(EvteToConfig.monsterRawGoldChance) == 0) {
         rawGoldCount = EvteToConfig.monsterRawGoldAmount;
      }

      addCurrencyDrops(event, rawGoldCount, nuggetCount);
   }

   private static void addCurrencyDrops(LivingDropsEvent event, int rawGoldCount, int nuggetCount) {
      if (EvteToConfig.deathsDropEmeralds()) {
         // Emerald mode counts each nugget as one emerald and adds the converted raw gold, all in
         // a single stack.
         addDrop(event, new ItemStack(Items.f_42616_, nuggetCount + rawGoldToEmeralds(rawGoldCount)));
         return;
      }

      addDrop(event, new ItemStack(Items.f_151053_, rawGoldCount));
      addDrop(event, new ItemStack(Items.f_42587_, nuggetCount));
   }

   private static int rawGoldToEmeralds(int rawGoldCount) {
      if (rawGoldCount <= 0) {
         return 0;
      }
      // Rounds half up with a minimum of one: 1 raw gold gives 1 emerald, 3 gives 2 and 4 gives 2.
      return Math.max(1, (rawGoldCount + 1) / 2);
   }

   private static void addDrop(LivingDropsEvent event, ItemStack stack) {
      // Empty stacks, such as one with a count of zero, are skipped, so no item entity is spawned
      // for them.
      if (stack.m_41619_()) {
         return;
      }

      LivingEntity entity = event.getEntity();
      event.getDrops().add(new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), stack));
   }
}
