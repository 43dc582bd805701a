/*
 * Drives the economy mod through ExampleHost; each test starts a host in a temporary directory
 * whose config folder receives the mod's TOML files. craft imitates one use of the crafting result
 * slot against the server's loaded recipes, then returns the result and every slot's leftover,
 * written as path*count or -. config rewrites a TOML file, reloads the matching spec and ticks
 * once so the server tasks queued by the config handlers run. Trade tests post VillagerTradesEvent
 * directly, and gated reads the last recipe packet along with the player's recipe book.
 */
package com.evteto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evteto.core.module.KeeperModule;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class EconomyTest {
    @TempDir
    Path dir;
    ExampleHost host;
    MinecraftServer server;

    @BeforeEach
    void start() {
        host = ExampleHost.start(dir);
        server = host.server();
    }

    /**
     * A cell is an id or id*count, and an empty string is an empty slot.
     */
    static ItemStack stack(String cell) {
        String[] parts = cell.split("\\*");
        return cell.isEmpty() ? ItemStack.f_41583_ : new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(parts[0])), parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
    }

    static String str(ItemStack s) {
        // The namespace is dropped, so minecraft:raw_gold with 2 items prints raw_gold*2.
        return s.m_41619_() ? "-" : BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).m_135815_() + "*" + s.m_41613_();
    }

    // Crafts once as the result slot would: match, assemble, ItemCraftedEvent, remainders, one item off each slot.
    String craft(int size, String... cells) {
        TransientCraftingContainer grid = new TransientCraftingContainer(size, size);
        for (int i = 0; i < cells.length; i++) grid.m_6836_(i, stack(cells[i]));
        // Matching gets the player's level, so the module and PvE gates take effect; the first
        // recipe that matches wins.
        CraftingRecipe recipe = (CraftingRecipe) server.m_129894_().m_44051_().stream()
                .filter(r -> r instanceof CraftingRecipe c && c.m_5818_(grid, host.player().m_9236_())).findFirst().orElse(null);
        ItemStack out = recipe == null ? ItemStack.f_41583_ : recipe.m_5874_(grid, null);
        if (recipe != null) {
            // Posted before any slot shrinks, so extra-input recipes still see the full stacks.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(host.player(), out, grid));
            NonNullList<ItemStack> rest = recipe.m_7457_(grid);
            for (int i = 0; i < grid.m_6643_(); i++) {
                ItemStack s = grid.m_8020_(i);
                if (!s.m_41619_()) s.m_41774_(1);
                // A slot that has emptied takes the remainder, while a slot still holding items
                // gets its consumed item back.
                if (!rest.get(i).m_41619_()) grid.m_6836_(i, s.m_41619_() ? rest.get(i) : new ItemStack(s.m_41720_(), s.m_41613_() + 1));
            }
        }
        return str(out) + " " + IntStream.range(0, grid.m_6643_()).mapToObj(i -> str(grid.m_8020_(i))).toList();
    }

    void config(ForgeConfigSpec spec, String file, String toml) throws Exception {
        Files.writeString(dir.resolve("config/" + file), toml);
        ModConfig.configs.stream().filter(c -> c.getSpec() == spec).forEach(ModConfig::load);
        host.tick(1);
    }

    List<String> recipes() {
        return server.m_129894_().m_44051_().stream().map(r -> r.m_6423_().toString()).sorted().toList();
    }

    @Test
    void conversionsLoadAndCraft() {
        assertEquals(17, recipes().stream().filter(id -> id.startsWith("evteto_economy:")).count());
        String g = "raw_gold";
        // Twenty raw gold at nine per emerald give two emeralds and leave two.
        assertEquals("emerald*2 [-, raw_gold*2, -, -]", craft(2, "raw_gold*10", "raw_gold*10"));
        assertEquals("- [raw_gold*20, -, -, -, -, -, -, -, -]", craft(3, "raw_gold*20"));
        // Seven of the nine emeralds convert, 7 × 9 = 63 raw gold, leaving two.
        assertEquals("raw_gold*63 [emerald*2, -, -, -]", craft(2, "emerald*9"));
        // Twenty emeralds at nine per block give two blocks with two emeralds left.
        assertEquals("emerald_block*2 [emerald*2, -, -, -, -, -, -, -, -]", craft(3, "emerald*20"));
        assertEquals("emerald*9 [-, -, -, -]", craft(2, "", "emerald_block"));
        assertEquals("emerald*9 [-, -, -, -, -, -, -, -, -]", craft(3, "emerald_block"));
        // Raw gold in slots 0, 1 and 3 gives eight carrots, taking one from each slot.
        assertEquals("carrot*8 [raw_gold*1, raw_gold*1, -, raw_gold*1, -, -, -, -, -]", craft(3, g + "*2", g + "*2", "", g + "*2"));
        // The same three cells in a 2 by 2 grid craft nothing.
        assertEquals("- [raw_gold*1, raw_gold*1, raw_gold*1, -]", craft(2, g, g, g));
        assertEquals("coal*4 [-, -, -, -, -, -, -, -, -]", craft(3, "", "", "", g, g, "", g));
        // Nine nuggets fill the 3 by 3 grid and make one raw gold.
        assertEquals("raw_gold*1 [-, -, -, -, -, -, -, -, -]", craft(3, Collections.nCopies(9, "gold_nugget").toArray(String[]::new)));
        assertEquals("- [raw_gold*9, emerald*1, -, -]", craft(2, "raw_gold*9", "emerald"));
    }

    @Test
    void conversionsFollowConfig() throws Exception {
        // At four raw gold per emerald, 20 raw gold give 5 emeralds and 2 emeralds give 8 raw
        // gold; carrots drop to 3 and take one from each slot.
        config(EconomyConfig.SPEC, "evteto-economy-common.toml", "rawGoldPerEmerald = 4\nrawGoldToCarrotsCount = 3\n");
        assertEquals("emerald*5 [-, -, -, -]", craft(2, "raw_gold*20"));
        assertEquals("raw_gold*8 [-, -, -, -]", craft(2, "emerald*2"));
        assertEquals("carrot*3 [-, -, -, -, -, -, -, -, -]", craft(3, "raw_gold", "raw_gold", "", "raw_gold"));
        // With conversions off, neither the block nor the carrot shape crafts.
        config(EconomyConfig.SPEC, "evteto-economy-common.toml", "conversionRecipesEnabled = false\n");
        assertEquals("- [emerald_block*1, -, -, -]", craft(2, "emerald_block"));
        assertEquals("- [raw_gold*1, raw_gold*1, -, raw_gold*1, -, -, -, -, -]", craft(3, "raw_gold", "raw_gold", "", "raw_gold"));
    }

    @Test
    void keeperTorchTakesExtraRawGold() {
        // Three raw gold leave one and two leave none, so each craft uses two raw gold in these
        // tests.
        assertEquals("torch*4 [-, raw_gold*1, -, -]", craft(2, "coal", "raw_gold*3", "stick"));
        assertEquals("torch*4 [-, -, -, -, -, -, -, -, -]", craft(3, "", "charcoal", "", "", "stick", "", "", "", "raw_gold*2"));
        // A single raw gold is too few, and on the next line the stick at slot 3 sits under the
        // raw gold rather than under the coal.
        assertEquals("- [coal*1, raw_gold*1, stick*1, -]", craft(2, "coal", "raw_gold", "stick"));
        assertEquals("- [coal*1, raw_gold*2, -, stick*1]", craft(2, "coal", "raw_gold*2", "", "stick"));
        // With keepercore as the only module the economy is off, and a valid torch grid crafts
        // nothing.
        GameModeSavedData.get(server).setEnabledModules(List.of("keepercore"));
        host.tick(1);
        assertEquals("- [coal*1, raw_gold*2, stick*1, -]", craft(2, "coal", "raw_gold*2", "stick"));
    }

    static VillagerTrades.ItemListing listing(String costA, String costB) {
        // Each listing yields an offer paying one emerald for the given cost cells.
        return (trader, random) -> new MerchantOffer(stack(costA), stack(costB), stack("emerald"), 0, 16, 2, 0.05f, 0);
    }

    List<String> trades(VillagerProfession profession, VillagerTrades.ItemListing... listings) {
        List<VillagerTrades.ItemListing> novice = new ArrayList<>(List.of(listings));
        // The handlers edit the novice list in place; each listing is then called with no trader
        // so its costs can be read.
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(Map.of(1, novice), profession));
        return novice.stream().map(l -> l.m_213663_(null, null)).map(o -> str(o.m_45352_()) + "+" + str(o.m_45364_())).toList();
    }

    @Test
    void tradesTakeConfiguredCost() throws Exception {
        VillagerTrades.ItemListing coal = listing("coal*10", "");
        // Only index 0 for the profession in toolsmithCoal takes cost 15; the second copy keeps
        // 10, and the other profession is untouched.
        assertEquals(List.of("coal*15+-", "coal*10+-"), trades(VillagerProfession.f_35598_, coal, coal));
        assertEquals(List.of("coal*10+-"), trades(VillagerProfession.f_35594_, coal));
        List<VillagerTrades.ItemListing> novice = new ArrayList<>(List.of(coal));
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(Map.of(1, novice), VillagerProfession.f_35598_));
        Villager villager = new Villager(EntityType.f_20492_, server.m_129783_());
        villager.m_34375_(new VillagerData(VillagerProfession.f_35598_, 1));
        // The villager holds one offer from the replaced listing, one from the raw listing and one
        // paper offer.
        villager.m_6616_().addAll(List.of(novice.get(0).m_213663_(villager, null), coal.m_213663_(villager, null), listing("paper", "").m_213663_(null, null)));
        server.m_129783_().m_7967_(villager);
        // Both coal offers become 20, the second even though it came from the unreplaced listing,
        // while the paper offer keeps its single item.
        config(TradePriceConfig.SPEC, "evteto-trade-prices.toml", "[toolsmithCoal]\ncost = 20\n");
        assertEquals(List.of(20, 20, 1), villager.m_6616_().stream().map(o -> o.m_45352_().m_41613_()).toList());
    }

    String gated() {
        List<String> ids = recipes();
        // The last recipe update packet sent to the player must list exactly the server's recipes.
        ClientboundUpdateRecipesPacket sent = (ClientboundUpdateRecipesPacket) host.player().f_8906_.sent.stream()
                .filter(p -> p instanceof ClientboundUpdateRecipesPacket).reduce((a, b) -> b).orElseThrow();
        assertEquals(ids, sent.recipes.stream().map(r -> r.m_6423_().toString()).sorted().toList());
        var book = host.player().m_8952_().known;
        // Reports which minecraft recipes remain, the book size, and whether the keeper torch is
        // in the book.
        return ids.stream().filter(id -> id.startsWith("minecraft:")).toList() + " book " + book.size()
                + (book.contains(ResourceLocation.parse("evteto_economy:keeper_torch")) ? " torch" : "");
    }

    @Test
    void vanillaRecipesFollowModuleConfigAndPveMatch() throws Exception {
        for (String id : List.of("minecraft:bread", "minecraft:emerald", "minecraft:torch")) {
            ResourceLocation key = ResourceLocation.parse(id);
            // Every method of these proxies returns the key, so each recipe's id is that key and
            // gating treats it as that vanilla id.
            server.m_129894_().recipes.put(key, (Recipe<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Recipe.class}, (p, m, a) -> key));
        }
        host.tick(1);
        // By default all three vanilla ids are removed and the book holds 17 entries, the keeper
        // torch among them.
        assertEquals("[] book 17 torch", gated());
        GameModeSavedData data = GameModeSavedData.get(server);
        data.setEnabledModules(List.of("keepercore", "evteto_game_mode"));
        host.tick(1);
        // With the economy module off, the vanilla recipes return and the book is emptied.
        assertEquals("[minecraft:bread, minecraft:emerald, minecraft:torch] book 0", gated());
        data.setEnabledModules(KeeperModule.allIds());
        config(EconomyConfig.SPEC, "evteto-economy-common.toml", "vanillaRecipesEnabled = true\n");
        // Enabling vanilla recipes brings back bread and torch but not emerald.
        assertEquals("[minecraft:bread, minecraft:torch] book 17 torch", gated());
        data.setPhase(MatchPhase.ACTIVE);
        data.setPveMatchActive(true);
        host.tick(1);
        // During an active PvE match the vanilla torch is removed, the keeper torch leaves the
        // book and its grid no longer crafts.
        assertEquals("[minecraft:bread] book 16", gated());
        assertEquals("- [coal*1, raw_gold*2, stick*1, -]", craft(2, "coal", "raw_gold*2", "stick"));
        data.setPveMatchActive(false);
        host.tick(1);
        assertEquals("[minecraft:bread, minecraft:torch] book 17 torch", gated());
    }

    @Test
    void configFilesWrittenAndRead() throws Exception {
        // Starting the host writes both TOML files with their default values.
        String economy = Files.readString(dir.resolve("config/evteto-economy-common.toml"));
        String prices = Files.readString(dir.resolve("config/evteto-trade-prices.toml"));
        assertTrue(economy.contains("conversionRecipesEnabled = true") && economy.contains("rawGoldToCoalCount = 4"), economy);
        assertTrue(prices.contains("[toolsmithCoal]") && prices.contains("profession = \"minecraft:toolsmith\"") && prices.contains("cost = 15"), prices);
        // Points the librarianPaper table at the same profession's second novice trade, with
        // gold_nugget as cost B and B as the controlled input.
        config(TradePriceConfig.SPEC, "evteto-trade-prices.toml", "[librarianPaper]\nprofession = \"minecraft:toolsmith\"\nindex = 1\n"
                + "costA = \"minecraft:coal\"\ncostB = \"minecraft:gold_nugget\"\ncontrolledInput = \"B\"\ncost = 5\n");
        // The first listing keeps 15 from toolsmithCoal, and the second listing's cost B becomes
        // 5.
        assertEquals(List.of("coal*15+-", "coal*10+gold_nugget*5"), trades(VillagerProfession.f_35598_, listing("coal*10", ""), listing("coal*10", "gold_nugget*3")));
    }
}
