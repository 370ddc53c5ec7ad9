// Stand-in for the Paper API (not the real thing): one world with one biome and one environment.
package org.bukkit;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final Map<Block, Material> blocks = new HashMap<>();
    /** Particles spawned since the console's last status. */
    public final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private Biome biome = Biome.PLAINS;
    private Environment environment = Environment.NORMAL;
    private boolean storm;
    private long time;

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(getBlockAt(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(getBlockAt(x, y, z));
        else blocks.put(getBlockAt(x, y, z), type);
    }

    public boolean hasBlockAbove(int x, int y, int z) {
        return blocks.keySet().stream().anyMatch(b -> b.x() == x && b.z() == z && b.y() > y);
    }

    public Biome getBiome()                          { return biome; }
    public void setBiome(Biome biome)                { this.biome = biome; }
    public Environment getEnvironment()              { return environment; }
    public void setEnvironment(Environment environment) { this.environment = environment; }
    public boolean hasStorm()                        { return storm; }
    public void setStorm(boolean storm)              { this.storm = storm; }
    public long getTime()                            { return time; }
    public void setTime(long time)                   { this.time = time % 24000; }

    /** One server tick: the time of day moves on and wraps at 24000. */
    public void tick() {
        setTime(time + 1);
    }

    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        System.out.println("[world] explosion at " + loc + ", power " + power
                + ", setFire " + setFire + ", breakBlocks " + breakBlocks);
        // Only prints and always returns true; the real call changes the world and returns false
        // when the explosion is cancelled.
        return true;
    }

    public void spawnParticle(Particle particle, Location loc, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Only counts particles by type; location, offsets and extra are ignored.
        particles.merge(particle, count, Integer::sum);
    }
}
