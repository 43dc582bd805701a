// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.model.geom;

public class ModelLayers {
    public static final ModelLayerLocation f_171145_ = new ModelLayerLocation();
}
