// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.sounds;

/**
 * Each constant is a bare object with no id, so constants differ only by identity.
 */
public class SoundEvents {
    public static final SoundEvent f_11739_ = new SoundEvent();
    public static final SoundEvent f_11778_ = new SoundEvent();
    public static final SoundEvent f_11780_ = new SoundEvent();
    public static final SoundEvent f_11913_ = new SoundEvent();
    public static final SoundEvent f_11930_ = new SoundEvent();
    public static final SoundEvent f_11934_ = new SoundEvent();
    public static final SoundEvent f_11983_ = new SoundEvent();
    public static final SoundEvent f_144242_ = new SoundEvent();
    public static final SoundEvent f_12275_ = new SoundEvent();
    public static final SoundEvent f_12505_ = new SoundEvent();
    public static final SoundEvent f_12507_ = new SoundEvent();
}
