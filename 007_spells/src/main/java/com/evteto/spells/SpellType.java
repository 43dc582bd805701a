/*
 * Lists four spell kinds: strength, speed, lightning and heal.
 */
package com.evteto.spells;

public enum SpellType {
    STRENGTH,
    SPEED,
    LIGHTNING,
    HEAL
}
