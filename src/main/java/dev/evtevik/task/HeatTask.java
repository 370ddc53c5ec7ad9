package dev.evtevik.task;

import dev.evtevik.manager.HeatManager;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Hooks heat processing into the server tick loop.
 * Runs asynchronously to calculate deltas, then dispatches effects on the main thread.
 */
public final class HeatTask {

    private final JavaPlugin plugin;
    private final HeatManager manager;
    private BukkitTask heatLoopTask;
    private BukkitTask hudLoopTask;

    public HeatTask(JavaPlugin plugin, HeatManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void start() {
        // Heat calculation — every 20 ticks, async
        heatLoopTask = new BukkitRunnable() {
            @Override
            public void run() {
                Collection<? extends Player> online = plugin.getServer().getOnlinePlayers();
                if (online.isEmpty()) return;

                for (Player player : online) {
                    if (!player.isOnline()) continue;
                    // calculateDelta and applyDelta run on the async thread, not the main thread.
                    double delta = manager.calculateDelta(player);
                    double newHeat = manager.applyDelta(player, delta);

                    // Back to main thread for effect application
                    // Bukkit world and entity calls belong on the main thread, so effects and
                    // particles are queued back there with the heat value captured at calculation
                    // time.
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        // The player may have left between the async pass and this main-thread
                        // run.
                        if (!player.isOnline()) return;
                        manager.applyEffects(player, newHeat);
                        spawnParticlesForTier(player, newHeat);
                    });
                }
            }
        }.runTaskTimerAsynchronously(plugin, 20L, 20L);

        // HUD update — every 10 ticks on the main thread
        hudLoopTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (!player.isOnline()) continue;
                    player.sendActionBar(manager.buildHudComponent(player));
                }
            }
        }.runTaskTimer(plugin, 10L, 10L);
    }

    public void stop() {
        // The null checks let stop run before start.
        if (heatLoopTask != null && !heatLoopTask.isCancelled()) heatLoopTask.cancel();
        if (hudLoopTask != null && !hudLoopTask.isCancelled()) hudLoopTask.cancel();
    }

    private void spawnParticlesForTier(Player player, double heat) {
        int tier = manager.heatTier(heat);
        // Only tiers 3 and 4 emit particles: 4 flames or 8 lava.
        if (tier < 3) return;

        Particle particle = tier == 4 ? Particle.LAVA : Particle.FLAME;
        Location loc = player.getLocation().add(0, 1, 0);
        int count = tier == 4 ? 8 : 4;

        for (int i = 0; i < count; i++) {
            // Points are spread evenly on a 0.6-block ring, e.g. count 4 gives angles 0, π/2, π
            // and 3π/2.
            double angle = (2 * Math.PI / count) * i;
            double px = Math.cos(angle) * 0.6;
            double pz = Math.sin(angle) * 0.6;
            // Clone first, because Location.add changes the Location it is called on.
            player.getWorld().spawnParticle(particle, loc.clone().add(px, 0, pz), 1, 0, 0.05, 0, 0.01);
        }
    }
}
