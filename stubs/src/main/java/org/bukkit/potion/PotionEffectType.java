// Stand-in for the Paper API (not the real thing): the effect types that EvteVik names.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, HASTE, FIRE_RESISTANCE, STRENGTH, SLOWNESS, WITHER, RESISTANCE
}
