// Stand-in for the Paper API (not the real thing): an effect with its ticks left.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier,
                           boolean ambient, boolean particles, boolean icon) {

    public int getDuration() { return duration; }
}
