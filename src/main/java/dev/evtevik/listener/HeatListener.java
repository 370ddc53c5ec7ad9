package dev.evtevik.listener;

import dev.evtevik.manager.HeatManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Gives joining players their heat entry and speeds up hunger under Overdrive.
 */
public final class HeatListener implements Listener {

    private final HeatManager heatManager;

    public HeatListener(HeatManager heatManager) {
        this.heatManager = heatManager;
    }

    // ── Join ──────────────────────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        heatManager.initPlayer(event.getPlayer());
    }

    // ── Overdrive hunger ──────────────────────────────────────────────────────

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        int fall = player.getFoodLevel() - event.getFoodLevel();
        // A rise (eating) and a fall without Overdrive stay as they are.
        if (fall <= 0 || !heatManager.isOverdriveActive(player)) return;

        // Rounded to a whole food point: with 1.5, a fall of 1 becomes 2.
        int scaledFall = (int) Math.round(fall * heatManager.getOverdriveHungerMultiplier());
        event.setFoodLevel(Math.max(0, player.getFoodLevel() - scaledFall));
    }
}
