// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.nbt;

// A number standing in a list; a compound keeps its numbers boxed.
public record NumericTag(Number value) implements Tag {
}
