// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package com.mojang.blaze3d.platform;

public class Window {
    public int m_85445_() { return 320; }
    public int m_85446_() { return 240; }
}
