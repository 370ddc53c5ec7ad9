package dev.evtevik.manager;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * HeatManager is the single source of truth for all heat state in EvteVik.
 *
 * <p>Heat values and ability cooldowns are stored in each player's
 * Persistent Data Container (PDC), which the server persists with the
 * player data.
 *
 * <p>Configuration values are loaded from config.yml in the constructor and
 * can be reloaded at runtime via {@link #loadConfiguration()}.
 */
public final class HeatManager {

    // ── Heat constants ────────────────────────────────────────────────────────

    public static final double HEAT_MIN = 0.0;
    /**
     * Every clamp uses this range, and the tier bounds at 25, 50, 75 and 100 assume this maximum.
     */
    public static final double HEAT_MAX = 100.0;

    // ── Block IDs for environmental sensing ──────────────────────────────────

    private static final int HEAT_SOURCE_RADIUS = 3;

    /** Blocks that count as immediate heat sources when close to the player. */
    private static final Set<Material> HEAT_SOURCE_BLOCKS = EnumSet.of(
            Material.LAVA,
            Material.MAGMA_BLOCK,
            Material.FIRE,
            Material.SOUL_FIRE,
            Material.CAMPFIRE,
            Material.SOUL_CAMPFIRE,
            Material.LAVA_CAULDRON
    );

    /** Blocks that actively cool the player. */
    private static final Set<Material> COOLING_BLOCKS = EnumSet.of(
            Material.WATER,
            Material.POWDER_SNOW
    );

    // ── Config values (populated by loadConfiguration) ───────────────────────

    private double biomeDesertRate;
    private double biomeBadlandsRate;
    private double biomeNetherRate;
    private double proximityFireRate;
    private double proximityLavaRate;
    private double dissipationWaterRate;
    private double dissipationRainRate;
    private double dissipationNaturalRate;
    private boolean meltdownEnabled;
    private int meltdownGracePeriodTicks;   // grace period in ticks
    private double meltdownExplosionPower;
    private double thermalBurstCost;
    private int    thermalBurstCooldown;
    private double flameShieldCost;
    private int    flameShieldCooldown;
    private double overdriveThreshold;
    private double overdriveHungerMultiplier;

    // ── PDC keys ─────────────────────────────────────────────────────────────

    private final NamespacedKey heatKey;
    private final NamespacedKey thermalBurstCooldownKey;
    private final NamespacedKey flameShieldCooldownKey;

    // ── Runtime state ────────────────────────────────────────────────────────

    private final Set<UUID> bypassSet = ConcurrentHashMap.newKeySet();
    /** Ticks spent at meltdown tier in consecutive updates, per player. */
    private final ConcurrentHashMap<UUID, Integer> meltdownTicks = new ConcurrentHashMap<>();

    private final JavaPlugin plugin;

    private final MiniMessage mm = MiniMessage.miniMessage();

    // ── Construction ─────────────────────────────────────────────────────────

    public HeatManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // These names are the PDC storage keys; renaming one leaves data stored under the old name
        // unread.
        this.heatKey                 = new NamespacedKey(plugin, "heat_level");
        this.thermalBurstCooldownKey = new NamespacedKey(plugin, "thermal_burst_cd");
        this.flameShieldCooldownKey  = new NamespacedKey(plugin, "flame_shield_cd");
        this.loadConfiguration();
    }

    // ── Configuration ─────────────────────────────────────────────────────────

    public void loadConfiguration() {
        // Each setting is assigned only when its section exists. A missing section keeps the
        // previous values on reload. On the first load it leaves Java defaults of 0 or false, not
        // the getDouble fallbacks. For example, with no abilities section both ability costs and
        // the overdrive threshold are 0.
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection accumulation = config.getConfigurationSection("accumulation-rates");
        if (accumulation != null) {
            ConfigurationSection biome = accumulation.getConfigurationSection("biome");
            if (biome != null) {
                this.biomeDesertRate   = biome.getDouble("desert", 0.1);
                this.biomeBadlandsRate = biome.getDouble("badlands", 0.1);
                this.biomeNetherRate   = biome.getDouble("nether", 0.1);
            }
            ConfigurationSection proximity = accumulation.getConfigurationSection("proximity");
            if (proximity != null) {
                this.proximityFireRate = proximity.getDouble("fire", 0.5);
                this.proximityLavaRate = proximity.getDouble("lava", 0.5);
            }
        }

        ConfigurationSection dissipation = config.getConfigurationSection("dissipation-rates");
        if (dissipation != null) {
            this.dissipationWaterRate   = dissipation.getDouble("water", 1.0);
            this.dissipationRainRate    = dissipation.getDouble("rain", 0.8);
            this.dissipationNaturalRate = dissipation.getDouble("natural", 0.02);
        }

        ConfigurationSection abilities = config.getConfigurationSection("abilities");
        if (abilities != null) {
            ConfigurationSection thermal = abilities.getConfigurationSection("thermal-burst");
            if (thermal != null) {
                this.thermalBurstCost     = thermal.getDouble("cost", 20.0);
                this.thermalBurstCooldown = thermal.getInt("cooldown", 2);
            }
            ConfigurationSection flame = abilities.getConfigurationSection("flame-shield");
            if (flame != null) {
                this.flameShieldCost     = flame.getDouble("cost", 40.0);
                this.flameShieldCooldown = flame.getInt("cooldown", 5);
            }
            ConfigurationSection overdrive = abilities.getConfigurationSection("overdrive");
            if (overdrive != null) {
                this.overdriveThreshold            = overdrive.getDouble("heat-threshold", 80.0);
                this.overdriveHungerMultiplier     = overdrive.getDouble("hunger-depletion-multiplier", 1.5);
            }
        }

        ConfigurationSection meltdown = config.getConfigurationSection("meltdown");
        if (meltdown != null) {
            this.meltdownEnabled          = meltdown.getBoolean("enabled", true);
            // Seconds times 20, so 5 becomes 100. It is compared with the ticks counted at full
            // heat, 20 for each applyEffects call.
            this.meltdownGracePeriodTicks = meltdown.getInt("grace-period", 5) * 20;
            this.meltdownExplosionPower   = meltdown.getDouble("explosion-power", 2.0);
        }

        plugin.getLogger().info("✓ Heat system configuration loaded.");
    }

    // ── Heat data I/O ─────────────────────────────────────────────────────────

    /**
     * Returns the player's current heat value, clamped to the valid range.
     * If the player has no PDC entry yet, 0.0 is returned without writing
     * anything to PDC; {@link #initPlayer(Player)} creates the entry.
     */
    public double getHeat(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Double value = pdc.get(heatKey, PersistentDataType.DOUBLE);
        // Clamped on read as well, so a PDC value written outside this class never leaves 0–100.
        return value == null ? 0.0 : Math.max(HEAT_MIN, Math.min(HEAT_MAX, value));
    }

    /** Persists a clamped heat value to the player's PDC. */
    public void setHeat(Player player, double heat) {
        double clamped = Math.max(HEAT_MIN, Math.min(HEAT_MAX, heat));
        player.getPersistentDataContainer().set(heatKey, PersistentDataType.DOUBLE, clamped);
    }

    /** Convenience: adds a delta and returns the new clamped heat value. */
    public double applyDelta(Player player, double delta) {
        double newHeat = getHeat(player) + delta;
        // setHeat clamps again; clamping here makes the returned value match the stored one.
        newHeat = Math.max(HEAT_MIN, Math.min(HEAT_MAX, newHeat));
        setHeat(player, newHeat);
        return newHeat;
    }

    // ── Initialisation / flush ────────────────────────────────────────────────

    /** Ensures the player has a PDC entry. */
    public void initPlayer(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // Writes only when absent, so existing heat survives a rejoin.
        if (!pdc.has(heatKey, PersistentDataType.DOUBLE)) {
            pdc.set(heatKey, PersistentDataType.DOUBLE, 0.0);
        }
    }

    /** Called on plugin disable; PDC is already persisted by the server. */
    public void flushAll() {
        // PDC writes are synchronous — nothing to flush.
        plugin.getLogger().info("Heat data flushed for all online players.");
    }

    // ── Bypass management ─────────────────────────────────────────────────────

    public boolean isBypassing(Player player) {
        return bypassSet.contains(player.getUniqueId());
    }

    /** Toggles bypass mode; returns true if the player is now bypassing. */
    public boolean toggleBypass(Player player) {
        UUID uuid = player.getUniqueId();
        if (bypassSet.contains(uuid)) {
            bypassSet.remove(uuid);
            return false;
        }
        bypassSet.add(uuid);
        // applyEffects returns early for bypassing players, so without this their current effects
        // would run out their remaining duration.
        clearEffects(player);
        return true;
    }

    // ── Heat accumulation / dissipation logic ─────────────────────────────────

    /**
     * Calculates the heat delta for this tick based on the player's
     * current environment. Positive values heat up; negative values cool down.
     */
    public double calculateDelta(Player player) {
        if (isBypassing(player)) return 0.0;

        // Cooling returns early, so biome, nether and heat-source gains are ignored while it
        // applies. With rates of natural 0.02, water 1.0 and rain 0.8 the result is -1.02 per
        // call in water or powder snow, else -0.82 in rain.
        if (isInCoolingCondition(player)) {
            return -(dissipationNaturalRate + dissipationWaterRate);
        }
        if (isInRain(player)) {
            return -(dissipationNaturalRate + dissipationRainRate);
        }

        double delta = -dissipationNaturalRate;

        Biome biome = player.getLocation().getBlock().getBiome();
        // A substring test on the biome's string form, so variant biomes whose names contain the
        // word also count. The nether rate depends on the world environment, not the biome.
        if (biome.toString().contains("DESERT"))        delta += biomeDesertRate;
        if (biome.toString().contains("BADLANDS"))      delta += biomeBadlandsRate;
        if (player.getWorld().getEnvironment() == World.Environment.NETHER)
                                                        delta += biomeNetherRate;

        // One flat rate, however many source blocks are in range.
        if (isNearHeatSource(player))                   delta += proximityFireRate;
        // A fixed bonus for open overworld daylight that is not read from config.
        if (isInSunlight(player))                       delta += 0.05;

        return delta;
    }

    // ── Potion effect application ─────────────────────────────────────────────

    /**
     * Applies the correct status effects based on the player's current heat
     * level and clears stale effects.
     *
     * @param player  The affected player.
     * @param heat    The new heat value post-delta.
     */
    public void applyEffects(Player player, double heat) {
        if (isBypassing(player)) return;

        // Each update removes all seven managed effect types before reapplying this tier's set, so
        // a tier change never leaves the previous tier's effects behind. Effects with more than a
        // tier's 3 s left, such as an ability's, are put back; in their last 3 s they go as well.
        List<PotionEffect> lasting = player.getActivePotionEffects().stream()
                .filter(effect -> effect.getDuration() > 3 * 20).toList();
        clearEffects(player);
        player.addPotionEffects(lasting);

        // ── Heat tier effects ─────────────────────────────────────────────────
        if (heat < 25) {
            // COLD — no effects
            meltdownTicks.remove(player.getUniqueId());

        } else if (heat < 50) {
            // COOL — swift wind
            applyEffect(player, PotionEffectType.SPEED, 0, 3);

        } else if (heat < 75) {
            // WARM — swift fire
            applyEffect(player, PotionEffectType.SPEED, 1, 3);
            applyEffect(player, PotionEffectType.HASTE, 0, 3);
            applyEffect(player, PotionEffectType.FIRE_RESISTANCE, 0, 3);

        } else if (heat < 100) {
            // HOT — blazing resolve
            applyEffect(player, PotionEffectType.STRENGTH, 0, 3);
            applyEffect(player, PotionEffectType.HASTE, 1, 3);
            // Dropping from meltdown to this tier resets the counter, so the grace period needs
            // consecutive updates at full heat.
            meltdownTicks.remove(player.getUniqueId());

        } else {
            // MELTDOWN — punishment kicks in
            applyEffect(player, PotionEffectType.SLOWNESS, 4, 3);
            applyEffect(player, PotionEffectType.WITHER, 2, 3);

            if (meltdownEnabled) {
                // HeatTask calls applyEffects every 20 ticks, so each update adds 20 ticks.
                int ticks = meltdownTicks.merge(player.getUniqueId(), 20, Integer::sum);
                if (ticks >= meltdownGracePeriodTicks) {
                    triggerMeltdownExplosion(player);
                    // Resetting after the blast makes the next one wait a full grace period again
                    // while heat stays at 100.
                    meltdownTicks.remove(player.getUniqueId());
                }
            }
        }

        // ── Overdrive capstone ────────────────────────────────────────────────
        if (heat >= overdriveThreshold) {
            // Runs after the tier effects, so it can raise Speed to amplifier 1 in any tier at or
            // above the threshold.
            applyEffect(player, PotionEffectType.SPEED, 1, 3);
        }
    }

    /** Removes all EvteVik-managed status effects from the player. */
    public void clearEffects(Player player) {
        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.HASTE);
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        player.removePotionEffect(PotionEffectType.STRENGTH);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.WITHER);
        player.removePotionEffect(PotionEffectType.RESISTANCE);
    }

    private void applyEffect(Player player, PotionEffectType type, int amplifier, int durationSeconds) {
        int ticks = durationSeconds * 20;
        // Not ambient, particles hidden, icon shown.
        player.addPotionEffect(new PotionEffect(type, ticks, amplifier, false, false, true));
    }

    // ── HUD ───────────────────────────────────────────────────────────────────

    /**
     * Builds the single-line heat HUD for the action bar.
     *
     * <pre>
     * 🌡 Heat  [heat bar]  heat-value°
     * </pre>
     */
    public Component buildHudComponent(Player player) {
        double heat   = getHeat(player);

        // ── Heat bar ──────────────────────────────────────────────────────────
        int filled = (int) Math.round(heat / 5.0);     // 20 bar segments
        int empty  = 20 - filled;

        // repeat throws on a negative count; the guards keep the bar valid even if filled leaves
        // 0–20.
        String bar = "|".repeat(Math.max(0, filled)) + "·".repeat(Math.max(0, empty));

        // Both gradient ends move towards red as heat rises. At heat 50 the start colour is
        // #FF7F00, since green is 170 + 0.5 × (85 − 170) = 127 after truncation.
        String gradStart = interpolateHex(0xFFAA00, 0xFF5500, heat / HEAT_MAX);
        String gradEnd   = interpolateHex(0xFF5500, 0xFF0000, heat / HEAT_MAX);

        String label = switch (heatTier(heat)) {
            case 0 -> "<gray>";
            case 1 -> "<yellow>";
            case 2 -> "<gold>";
            case 3 -> "<red>";
            default -> "<dark_red>";
        };

        String miniMsg = String.format(
            "<gray>🌡 Heat  <white>[<gradient:%s:%s>%s</gradient><white>]  %s%.1f°",
            gradStart, gradEnd, bar, label, heat
        );

        return mm.deserialize(miniMsg);
    }

    /** Returns 0 (COLD), 1 (COOL), 2 (WARM), 3 (HOT), 4 (MELTDOWN). */
    public int heatTier(double heat) {
        // These bounds must stay in step with the tier branches in applyEffects.
        if (heat < 25) return 0;
        if (heat < 50) return 1;
        if (heat < 75) return 2;
        if (heat < 100) return 3;
        return 4;
    }

    // ── Ability: Thermal Burst ────────────────────────────────────────────────

    /**
     * Attempts to activate Thermal Burst.
     * Checks cooldown, heat threshold, then deducts cost and grants Strength I for 10 s.
     *
     * @return true if the ability was successfully activated.
     */
    public boolean tryThermalBurst(Player player) {
        if (!canUseThermalBurst(player)) return false;
        double currentHeat = getHeat(player);
        // Activation needs heat of at least the cost, so the deduction never has to clamp at zero.
        if (currentHeat < thermalBurstCost) return false;

        applyDelta(player, -thermalBurstCost);
        int durationTicks   = 200;
        int amplifier       = 0;
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, durationTicks, amplifier, false, false, true));

        // Stored as an absolute wall-clock end time in the PDC, so the cooldown keeps running
        // while the player is offline or the server is down.
        setCooldown(player, thermalBurstCooldownKey, thermalBurstCooldown);

        player.sendActionBar(mm.deserialize("<#ff4500>⚔ <bold>Thermal Burst!</bold> <#ff4500>Strength I for 10s"));
        return true;
    }

    // ── Ability: Flame Shield ─────────────────────────────────────────────────

    /**
     * Attempts to activate Flame Shield.
     * Grants Resistance + Fire Resistance for 15 s.
     *
     * @return true if the ability was successfully activated.
     */
    public boolean tryFlameShield(Player player) {
        if (!canUseFlameShield(player)) return false;
        double currentHeat = getHeat(player);
        if (currentHeat < flameShieldCost) return false;

        applyDelta(player, -flameShieldCost);
        int durationTicks  = 300;
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, durationTicks, 3, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, durationTicks, 0, false, false, true));

        setCooldown(player, flameShieldCooldownKey, flameShieldCooldown);

        player.sendActionBar(mm.deserialize("<#ff8c00>🛡 <bold>Flame Shield!</bold> <#ff8c00>Resistance IV for 15s"));
        return true;
    }

    // ── Overdrive state query ─────────────────────────────────────────────────

    /**
     * Returns true if the player has Overdrive unlocked (heat ≥ threshold).
     */
    public boolean isOverdriveActive(Player player) {
        return getHeat(player) >= overdriveThreshold;
    }

    /** Returns the hunger depletion multiplier applied under Overdrive. */
    public double getOverdriveHungerMultiplier() {
        return overdriveHungerMultiplier;
    }

    // ── Cooldown helpers ──────────────────────────────────────────────────────

    private boolean canUseThermalBurst(Player player) {
        long cooldown = getRemainingCooldown(player, thermalBurstCooldownKey);
        return cooldown <= 0;
    }

    private boolean canUseFlameShield(Player player) {
        long cooldown = getRemainingCooldown(player, flameShieldCooldownKey);
        return cooldown <= 0;
    }

    /** Returns remaining cooldown in milliseconds (0 if expired). */
    private long getRemainingCooldown(Player player, NamespacedKey key) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Long endTime = pdc.get(key, PersistentDataType.LONG);
        if (endTime == null) return 0L;
        // An expired cooldown and one never set both yield 0.
        long remaining = endTime - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }

    private void setCooldown(Player player, NamespacedKey key, int durationSeconds) {
        // Cast to long before multiplying so large second values cannot overflow int.
        long endTime = System.currentTimeMillis() + (long) durationSeconds * 1000L;
        player.getPersistentDataContainer().set(key, PersistentDataType.LONG, endTime);
    }

    // ── Environmental sensing helpers ─────────────────────────────────────────

    private boolean isInCoolingCondition(Player player) {
        // Check block at feet for cooling materials
        Block feet = player.getLocation().getBlock();
        if (COOLING_BLOCKS.contains(feet.getType())) return true;

        // Check eye level for water
        Block eye = player.getLocation().add(0, 1, 0).getBlock();
        // Water one block above the feet also counts.
        if (eye.getType() == Material.WATER) return true;

        return false;
    }

    private boolean isInRain(Player player) {
        // Rain / thunder in open world
        return player.getWorld().hasStorm()
                && player.getWorld().getEnvironment() == World.Environment.NORMAL
                && player.getLocation().getBlock().getLightFromSky() >= 15;
    }

    private boolean isNearHeatSource(Player player) {
        Location loc = player.getLocation();
        World world  = player.getWorld();
        int r        = HEAT_SOURCE_RADIUS;

        // Scans a 7×7×7 cube (343 block reads) centred on the player's block and stops at the
        // first source found.
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Material mat = world.getBlockAt(
                            loc.getBlockX() + x,
                            loc.getBlockY() + y,
                            loc.getBlockZ() + z
                    ).getType();
                    if (HEAT_SOURCE_BLOCKS.contains(mat)) return true;
                }
            }
        }
        return false;
    }

    private boolean isInSunlight(Player player) {
        // Direct daylight on Overworld surface
        if (player.getWorld().getEnvironment() != World.Environment.NORMAL) return false;
        if (player.getWorld().hasStorm()) return false;

        long time = player.getWorld().getTime();
        // Daytime: 0–12000 ticks
        if (time > 12000) return false;

        // Uses the same open-sky test as rain, so sunlight needs nothing above the player's block.
        return player.getLocation().getBlock().getLightFromSky() >= 15;
    }

    // ── Meltdown internals ────────────────────────────────────────────────────

    /**
     * Deals AoE damage and knockback to the player's surroundings.
     * Uses Bukkit's world explosion without setting fire or breaking blocks.
     */
    private void triggerMeltdownExplosion(Player player) {
        // Sets no fire and breaks no blocks, but entities in range, including the player, still
        // take the blast.
        player.getWorld().createExplosion(
                player.getLocation(),
                (float) meltdownExplosionPower,
                false,  // setFire
                false   // breakBlocks
        );
        player.sendActionBar(mm.deserialize("<red><bold>☠ MELTDOWN EXPLOSION ☠"));
    }

    // ── Colour interpolation for gradient HUD ─────────────────────────────────

    private static String interpolateHex(int from, int to, double t) {
        // A per-channel linear blend truncated toward zero. t must stay within 0–1 or a channel
        // can leave 0–255.
        int r = (int) ((from >> 16 & 0xFF) + t * ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)));
        int g = (int) ((from >>  8 & 0xFF) + t * ((to >>  8 & 0xFF) - (from >>  8 & 0xFF)));
        int b = (int) ((from & 0xFF)       + t * ((to & 0xFF)       - (from & 0xFF)));
        return String.format("#%02X%02X%02X", r, g, b);
    }
}
