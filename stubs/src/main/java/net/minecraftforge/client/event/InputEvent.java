// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        public boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack) { this.attack = attack; }

        public boolean isAttack() { return attack; }

        public void setSwingHand(boolean swing) { swingHand = swing; }
    }
}
