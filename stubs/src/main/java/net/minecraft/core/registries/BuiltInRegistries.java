// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.core.registries;

import java.util.Arrays;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry.Mapped<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> f_257033_ = new Registry.Mapped<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry.Mapped<>(null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry.Mapped<>(null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry.Mapped<>(null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry.Mapped<>(null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry.Mapped<>(null);

    static {
        // Loads the vanilla constants (Blocks then Items and EntityType) so lookups by id find them.
        Arrays.asList(Blocks.f_50016_);
    }
}
