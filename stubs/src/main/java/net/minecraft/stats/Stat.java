// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.stats;

public class Stat<T> {
    public final T value;

    Stat(T value) {
        this.value = value;
    }
}
