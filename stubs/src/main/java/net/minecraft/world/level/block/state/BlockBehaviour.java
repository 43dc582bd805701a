// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    public static class Properties {
        public float hardness;
        public ToIntFunction<BlockState> light = s -> 0;
        public boolean collision = true;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            return this;
        }

        /**
         * Resistance is ignored here; the game's builder stores it beside hardness.
         */
        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }

        /**
         * Sound is ignored here, unlike the game.
         */
        public Properties m_60918_(SoundType sound) {
            return this;
        }

        public Properties m_60955_() {
            return this;
        }

        public Properties noCollision() {
            collision = false;
            return this;
        }
    }
}
