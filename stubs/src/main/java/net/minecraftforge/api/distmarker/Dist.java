// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
