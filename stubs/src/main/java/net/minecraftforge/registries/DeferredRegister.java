// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> ro = new RegistryObject<>();
        // RegistryObject.get gives null until a RegisterEvent runs this entry; Forge's throws
        // while the object is absent.
        entries.add(() -> registry.registry().register(ResourceLocation.fromNamespaceAndPath(modId, name), ro.value = supplier.get()));
        return ro;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, e -> entries.forEach(Runnable::run));
    }
}
