// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class ModelPart {
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) {}
    public ModelPart m_171324_(String name) { return this; }
}
