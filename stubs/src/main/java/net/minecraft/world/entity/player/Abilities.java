// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_, f_35936_, f_35937_, f_35938_;
}
