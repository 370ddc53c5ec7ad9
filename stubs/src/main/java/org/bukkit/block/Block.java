// Stand-in for the Paper API (not the real thing): a block of the world by its coordinates.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.getType(x, y, z);
    }

    public Biome getBiome() {
        return world.getBiome();
    }

    /** 15 when no block other than AIR stands above this one, else 0. */
    public byte getLightFromSky() {
        return (byte) (world.hasBlockAbove(x, y, z) ? 0 : 15);
    }
}
