// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block;

import java.util.Arrays;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /**
     * Air is a plain block without collision in this stub, not Minecraft's own air block class.
     */
    public static final Block f_50016_ = reg("air", new Block(p(0).noCollision()));
    public static final Block f_50069_ = reg("stone", new Block(p(1.5F)));
    public static final Block f_50080_ = reg("obsidian", new Block(p(50)));
    public static final Block f_50081_ = reg("torch", new TorchBlock(p(0).m_60953_(s -> 14), null));
    public static final Block f_50082_ = reg("wall_torch", new WallTorchBlock(p(0).m_60953_(s -> 14), null));
    public static final Block f_50142_ = reg("nether_portal", new Block(p(-1).noCollision().m_60953_(s -> 11)));
    public static final Block f_49995_ = reg("gold_ore", new Block(p(3)));
    public static final Block f_49996_ = reg("iron_ore", new Block(p(3)));
    public static final Block f_49998_ = reg("nether_gold_ore", new Block(p(3)));
    public static final Block f_50264_ = reg("emerald_ore", new Block(p(3)));
    public static final Block f_152467_ = reg("deepslate_gold_ore", new Block(p(4.5F)));
    public static final Block f_152468_ = reg("deepslate_iron_ore", new Block(p(4.5F)));
    public static final Block f_152479_ = reg("deepslate_emerald_ore", new Block(p(4.5F)));
    public static final Block f_152480_ = reg("light", new LightBlock(p(-1).noCollision()));
    public static final Block f_152589_ = reg("deepslate_bricks", new Block(p(3.5F)));
    public static final Block f_50454_ = reg("structure_void", new Block(p(0).noCollision()));
    public static final Block f_50682_ = reg("soul_lantern", new Block(p(3.5F).m_60953_(s -> 10)));
    public static final Block f_50701_ = reg("shroomlight", new Block(p(1).m_60953_(s -> 15)));

    static {
        // Items and entity types are loaded once every block exists, so their ids resolve too.
        Arrays.asList(Items.f_41852_, EntityType.f_20465_);
    }

    /**
     * Hardness and blast resistance share one value here, so obsidian resists 50 rather than
     * Minecraft's 1200.
     */
    private static BlockBehaviour.Properties p(float hardness) {
        return BlockBehaviour.Properties.m_284310_().m_60913_(hardness, hardness);
    }

    private static Block reg(String name, Block block) {
        BuiltInRegistries.f_256975_.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
