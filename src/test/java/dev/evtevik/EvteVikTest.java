/*
 * Runs EvteVik end to end: each test gets a new Server over a temporary plugins folder, loads and
 * enables the plug-in from the plugin.yml found on the test class path, and has Steve join. Tests
 * then drive everything through console lines, the same ones the Console program reads, and check
 * the printed replies captured from System.out, while heat, effects, particles and the action bar
 * are read straight from HeatManager and the players. Config changes are made by editing
 * config.yml on disk and running /heat reload.
 */
package dev.evtevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evtevik.manager.HeatManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Console;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EvteVik as the stand-in server loads it from plugin.yml, driven through the server's console. */
class EvteVikTest {

    /**
     * JUnit gives each test a new empty folder, so config.yml is written fresh on every enable and
     * edits never leak between tests.
     */
    @TempDir File folder;
    private Server      server;
    private EvteVik     plugin;
    private HeatManager heat;
    private Console     console;

    @BeforeEach
    void enable() throws Exception {
        // load also enables the plug-in, so its HeatManager and commands exist before Steve joins;
        // joining afterwards lets the join listener create his heat entry.
        server  = new Server(folder);
        plugin  = (EvteVik) server.load(getClass().getClassLoader());
        heat    = plugin.getHeatManager();
        console = new Console(server);
        run("join Steve");
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // System.out is swapped because Console and the server print every reply and event there;
        // the finally restores it even if a line throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush and UTF-8 keep the thermometer and degree signs intact in the captured text.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) console.handle(line);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private Player player(String name) {
        return server.getPlayerExact(name);
    }

    private double heatOf(String name) {
        return heat.getHeat(player(name));
    }

    /** The amplifier of the player's effect of that type, or -1 without one. */
    private int amplifier(String name, PotionEffectType type) {
        // findFirst takes one amplifier per type, and orElse(-1) marks the effect as absent.
        return player(name).getActivePotionEffects().stream()
                .filter(e -> e.type() == type).mapToInt(PotionEffect::amplifier).findFirst().orElse(-1);
    }

    private void editConfig(String from, String to) throws IOException {
        Path config = folder.toPath().resolve("EvteVik/config.yml");
        String text = Files.readString(config);
        // Fails when the default text is not found, since replace would otherwise change nothing
        // and the test would run on default values.
        assertTrue(text.contains(from));
        Files.writeString(config, text.replace(from, to));
    }

    // ── Enable, disable and the heat loop ────────────────────────────────────

    @Test
    void enablingWritesConfigAndTheHeatCommandAnswers() {
        assertTrue(new File(folder, "EvteVik/config.yml").isFile());
        // "Steve /heat" has no arguments, so Steve himself gets his heat shown; a new entry starts
        // at 0.0 in COLD.
        assertTrue(run("Steve /heat").contains("[Steve] 🌡 Heat 0.0 (COLD)  Overdrive: inactive"));
    }

    @Test
    void lavaInOpenDaylightHeatsAtFireRatePlusSunMinusNatural() {
        // The lava sits in the block next to Steve's block at 0 64 0, and at the same height, so
        // the sky stays open above him.
        run("block 1 64 0 LAVA", "tick 20");
        // After one update the test expects the fire rate 0.5, minus natural cooling 0.02, plus
        // 0.05 for open daylight.
        assertEquals(0.5 - 0.02 + 0.05, heatOf("Steve"), 1e-9);
    }

    @Test
    void waterCoolsAtWaterRateAndRainAtRainRate() {
        run("/heat set Steve 50", "block 0 64 0 WATER", "tick 20");
        assertEquals(50 - 1.02, heatOf("Steve"), 1e-9);
        // Setting AIR removes the water block, so only the storm cools in the second update.
        run("block 0 64 0 AIR", "storm on", "tick 20");
        assertEquals(50 - 1.02 - 0.82, heatOf("Steve"), 1e-9);
    }

    @Test
    void desertBiomeAndNetherAddTheirRates() {
        run("biome DESERT", "tick 20");
        assertEquals(0.1 - 0.02 + 0.05, heatOf("Steve"), 1e-9);
        run("biome PLAINS", "environment NETHER", "tick 20");
        // Starts from the 0.13 of the desert update; in the Nether the expected sum has no
        // daylight term.
        assertEquals(0.13 + 0.1 - 0.02, heatOf("Steve"), 1e-9);
    }

    @Test
    void tierEffectsOverdriveAndFlamesAtHot() {
        run("/heat set Steve 60", "tick 21");
        assertEquals(1, amplifier("Steve", PotionEffectType.SPEED));
        assertEquals(0, amplifier("Steve", PotionEffectType.HASTE));
        assertEquals(0, amplifier("Steve", PotionEffectType.FIRE_RESISTANCE));
        assertEquals(-1, amplifier("Steve", PotionEffectType.STRENGTH));
        // At 60 no particles are expected; at 90 four FLAME particles are, one update's worth.
        assertTrue(server.getWorld().particles.isEmpty());

        run("/heat set Steve 90", "tick 20");
        assertEquals(0, amplifier("Steve", PotionEffectType.STRENGTH));
        assertEquals(1, amplifier("Steve", PotionEffectType.HASTE));
        assertEquals(1, amplifier("Steve", PotionEffectType.SPEED));
        assertEquals(-1, amplifier("Steve", PotionEffectType.FIRE_RESISTANCE));
        assertEquals(Map.of(Particle.FLAME, 4), server.getWorld().particles);
    }

    @Test
    void actionBarShowsTheHeatBar() {
        run("/heat set Steve 50", "tick 10");
        // 50 of 100 heat fills 10 of the 20 cells of the bar.
        assertEquals("🌡 Heat  [||||||||||··········]  50.0°",
                PlainTextComponentSerializer.plainText().serialize(player("Steve").getActionBar()));
    }

    @Test
    void meltdownExplodesAfterTheGracePeriodWithTheConfiguredPower() throws IOException {
        editConfig("grace-period: 5", "grace-period: 2");
        editConfig("explosion-power: 2.0", "explosion-power: 3.0");
        // The edits happen after enabling, so only a reload brings the two-update grace and power
        // 3.0 into effect.
        run("/heat reload");
        assertFalse(run("/heat set Steve 100", "tick 21").contains("explosion"));
        // A heat below 100 in between starts the count again.
        assertFalse(run("/heat set Steve 99", "tick 20", "/heat set Steve 100", "tick 20").contains("explosion"));
        // The explosion is printed at Steve's join position with the edited power, and both
        // setFire and breakBlocks false.
        assertTrue(run("tick 20").contains("explosion at 0.5 64.0 0.5, power 3.0, setFire false, breakBlocks false"));
    }

    @Test
    void disablingStopsBothLoops() {
        // Server.disable only calls onDisable, so this checks that the plug-in stops its own heat
        // and action-bar tasks.
        server.disable();
        run("block 1 64 0 LAVA", "tick 40");
        assertEquals(0.0, heatOf("Steve"));
        assertNull(player("Steve").getActionBar());
    }

    // ── Listener ──────────────────────────────────────────────────────────────

    @Test
    void joinCreatesTheHeatEntryAndRejoinKeepsHeat() {
        // The key's namespace is the plug-in name lower-cased, as NamespacedKey builds it.
        NamespacedKey key = new NamespacedKey(plugin, "heat_level");
        assertTrue(player("Steve").getPersistentDataContainer().has(key, PersistentDataType.DOUBLE));
        // Rejoining reuses the same Player and its data container, so 42 must survive the quit.
        run("/heat set Steve 42", "quit Steve", "join Steve");
        assertEquals(42.0, heatOf("Steve"));
    }

    @Test
    void overdriveMultipliesAFoodFallButNotEating() {
        // With Overdrive a fall of one food point is expected to become two, while eating back up
        // to 20 and a fall at heat 10 stay as they are.
        assertTrue(run("/heat set Steve 90", "food Steve 19").contains("Steve food level 18"));
        assertTrue(run("food Steve 20").contains("Steve food level 20"));
        assertTrue(run("/heat set Steve 10", "food Steve 19").contains("Steve food level 19"));
    }

    // ── /heat ─────────────────────────────────────────────────────────────────

    @Test
    void setChangesAnotherPlayersHeatClampedTo100() {
        run("join Alex");
        // The reply goes to Steve, the sender, and reports Alex's clamped value.
        assertTrue(run("Steve /heat set Alex 150").contains("[Steve] Alex's heat is now 100.0"));
        assertEquals(100.0, heatOf("Alex"));
    }

    @Test
    void burstNeedsHeatTakesItsCostAndCoolsDown() {
        assertTrue(run("/heat set Steve 10", "Steve /heat burst").contains("needs more heat or is still cooling down"));
        assertEquals(10.0, heatOf("Steve"));
        // At 60 the burst takes its configured cost of 20, leaving 40, and gives Strength 0.
        run("/heat set Steve 60", "Steve /heat burst");
        assertEquals(40.0, heatOf("Steve"));
        assertEquals(0, amplifier("Steve", PotionEffectType.STRENGTH));
        // A second burst during the cooldown is refused and takes no heat.
        assertTrue(run("Steve /heat burst").contains("needs more heat or is still cooling down"));
        assertEquals(40.0, heatOf("Steve"));
        // A heat update at the COOL tier leaves the ability's Strength in place.
        run("tick 21");
        assertEquals(0, amplifier("Steve", PotionEffectType.STRENGTH));
    }

    @Test
    void shieldTakes40AndGivesResistanceIvAndFireResistanceThatOutlastAHeatUpdate() {
        run("/heat set Steve 50", "Steve /heat shield", "tick 21");
        // 50 minus the shield's 40, plus one update in open daylight, which other tests expect as
        // 0.05 minus 0.02.
        assertEquals(10.03, heatOf("Steve"), 1e-9);
        assertEquals(3, amplifier("Steve", PotionEffectType.RESISTANCE));
        assertEquals(0, amplifier("Steve", PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void bypassFreezesHeatAndClearsEffectsUntilToggledOff() {
        run("/heat set Steve 60", "tick 21");
        double before = heatOf("Steve");
        assertTrue(run("Steve /heat bypass").contains("bypass is now on"));
        assertTrue(player("Steve").getActivePotionEffects().isEmpty());
        run("block 1 64 0 LAVA", "tick 40");
        assertEquals(before, heatOf("Steve"));
        assertTrue(player("Steve").getActivePotionEffects().isEmpty());
        assertTrue(run("Steve /heat bypass").contains("bypass is now off"));
        run("tick 20");
        // The lava placed during bypass is still there, so the first update after turning it off
        // adds 0.5 + 0.05 - 0.02.
        assertEquals(before + 0.53, heatOf("Steve"), 1e-9);
    }

    @Test
    void reloadReadsConfigFromDisk() throws IOException {
        editConfig("cost: 20.0", "cost: 5.0");
        // Editing the file alone changes nothing: the loaded cost of 20 still refuses a burst at
        // heat 10.
        assertTrue(run("/heat set Steve 10", "Steve /heat burst").contains("needs more heat"));
        assertTrue(run("/heat reload").contains("[console] EvteVik configuration reloaded."));
        run("Steve /heat burst");
        // After reload the burst at 10 costs 5, leaving 5.0.
        assertEquals(5.0, heatOf("Steve"));
    }

    @Test
    void tabCompletesSubcommandsAndSetsPlayer() {
        run("join Alex");
        // "s" is the only argument, so the subcommands starting with s come back in list order.
        assertEquals("[set, shield]", run("tab Steve /heat s").trim());
        assertEquals("[Alex]", run("tab Steve /heat set A").trim());
        // No completions exist after burst, so even the typed x gives an empty list.
        assertEquals("[]", run("tab Steve /heat burst x").trim());
    }

    @Test
    void mistakesAreAnswered() {
        assertTrue(run("Steve /heat set Bob 10").contains("[Steve] Bob is not online."));
        assertTrue(run("Steve /heat set Steve hot").contains("[Steve] hot is not a number."));
        assertTrue(run("/heat burst").contains("[console] Only a player can use this"));
        // melt is no subcommand, so onCommand returns false and Console sends the usage from
        // plugin.yml.
        assertTrue(run("Steve /heat melt").contains("[Steve] /heat [set <player> <value>"));
        assertTrue(run("Steve /heat set Steve").contains("[Steve] /heat [set <player> <value>"));
    }
}
