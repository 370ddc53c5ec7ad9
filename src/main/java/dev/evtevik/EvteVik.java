package dev.evtevik;

import dev.evtevik.command.HeatCommand;
import dev.evtevik.listener.HeatListener;
import dev.evtevik.manager.HeatManager;
import dev.evtevik.task.HeatTask;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class EvteVik extends JavaPlugin {

    // ── Core singletons ───────────────────────────────────────────────────────
    private HeatManager heatManager;
    private HeatTask    heatTask;

    @Override
    public void onEnable() {
        // Save default config.yml if it doesn't exist yet
        saveDefaultConfig();
        // Re-reads config.yml from disk so that any file just written by saveDefaultConfig is the
        // one HeatManager reads.
        reloadConfig();     // ensure freshest values are loaded

        // Initialize the central heat manager (loads config values into fields)
        heatManager = new HeatManager(this);

        // Register the heat event listener
        getServer().getPluginManager().registerEvents(new HeatListener(heatManager), this);

        // Register the /heat command and its tab completer
        HeatCommand heatCommand = new HeatCommand(heatManager);
        PluginCommand cmd = getCommand("heat");
        // getCommand returns null when heat is not declared in plugin.yml; the plugin then enables
        // without the command instead of failing.
        if (cmd != null) {
            cmd.setExecutor(heatCommand);
            cmd.setTabCompleter(heatCommand);
        }

        // Start the repeating heat-tick task
        heatTask = new HeatTask(this, heatManager);
        // Started last, once the manager and listener it depends on exist.
        heatTask.start();

        getLogger().info("✓ EvteVik enabled — the world just got hotter.");
        getLogger().info("  Paper API: " + getServer().getBukkitVersion());
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that follows an enable which stopped before these fields
        // were set.
        if (heatTask != null) heatTask.stop();
        // Flush any in-memory-only data (should be none — PDC is live)
        if (heatManager != null) heatManager.flushAll();
        getLogger().info("✓ EvteVik disabled — heat data saved.");
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public HeatManager getHeatManager() {
        return heatManager;
    }
}
