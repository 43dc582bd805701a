// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public boolean powered, ignited;
    public int maxSwell = 30, swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean m_7090_() {
        return powered;
    }

    public void m_32312_() {
        ignited = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (ignited && ++swell >= maxSwell) {
            // The radius is fixed at 3, or 6 when powered; unlike Minecraft, no ExplosionRadius
            // value is saved or loaded.
            level.m_254849_(this, m_20185_(), m_20186_(), m_20189_(), powered ? 6 : 3, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("powered", powered);
        tag.m_128376_("Fuse", (short) maxSwell);
        tag.m_128379_("ignited", ignited);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        powered = tag.m_128471_("powered");
        if (tag.m_128441_("Fuse")) maxSwell = tag.m_128451_("Fuse");
        ignited = tag.m_128471_("ignited");
    }
}
