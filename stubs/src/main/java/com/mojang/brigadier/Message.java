// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
