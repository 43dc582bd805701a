// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.inventory;

import java.util.stream.IntStream;
import net.minecraft.world.Container;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Container inventory) {
        super(0, IntStream.range(0, inventory.m_6643_()).mapToObj(i -> new Slot(inventory, i)).toArray(Slot[]::new));
    }
}
