// Stand-in for the Paper API (not the real thing): the particles that EvteVik spawns.
package org.bukkit;

public enum Particle {
    FLAME, LAVA
}
