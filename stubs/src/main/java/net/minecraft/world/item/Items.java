// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    /**
     * The torch is a plain BlockItem here, while Minecraft's torch item can also place the wall
     * torch.
     */
    public static final Item f_42000_ = reg("torch", new BlockItem(Blocks.f_50081_, new Item.Properties()));
    public static final Item f_42407_ = reg("leather_helmet", 1);
    public static final Item f_42408_ = reg("leather_chestplate", 1);
    public static final Item f_42462_ = reg("leather_leggings", 1);
    public static final Item f_42463_ = reg("leather_boots", 1);
    public static final Item f_42409_ = reg("flint_and_steel", 1);
    public static final Item f_42613_ = reg("fire_charge", 64);
    public static final Item f_42587_ = reg("gold_nugget", 64);
    public static final Item f_42616_ = reg("emerald", 64);
    public static final Item f_151053_ = reg("raw_gold", 64);
    public static final Item f_151050_ = reg("raw_iron", 64);

    static {
        // items the project names only by id (recipe outputs, empty bucket)
        for (String name : new String[]{"emerald_block", "carrot", "potato", "wheat", "beetroot", "paper", "cobbled_deepslate", "string", "coal", "charcoal", "stick"})
            reg(name, 64);
        reg("bucket", 16);
    }

    private static Item reg(String name, int max) {
        return reg(name, new Item(new Item.Properties().m_41487_(max)));
    }

    private static Item reg(String name, Item item) {
        BuiltInRegistries.f_257033_.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
