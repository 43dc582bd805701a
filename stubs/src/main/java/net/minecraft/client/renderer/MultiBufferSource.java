// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        public int vertices;
        private final VertexConsumer sink = new VertexConsumer() {
            public void m_5752_() { vertices++; }
        };
        public final List<String> strings = new ArrayList<>();

        public VertexConsumer m_6299_(RenderType type) { return sink; }
        public void m_109911_() {}
    }
}
