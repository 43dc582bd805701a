// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class VillagerProfession {
    public static final VillagerProfession NONE = reg("none"), f_35589_ = reg("cleric"), f_35591_ = reg("fisherman"),
            f_35594_ = reg("librarian"), f_35595_ = reg("mason"), f_35598_ = reg("toolsmith");

    private static VillagerProfession reg(String name) {
        VillagerProfession p = new VillagerProfession();
        BuiltInRegistries.VILLAGER_PROFESSION.register(ResourceLocation.withDefaultNamespace(name), p);
        return p;
    }
}
