// Stand-in for the Paper API (not the real thing): the biomes that EvteVik and the console name.
package org.bukkit.block;

public enum Biome {
    PLAINS, DESERT, BADLANDS
}
