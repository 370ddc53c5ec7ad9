/*
 * Routes the first /heat argument to an action: set and reload work for any sender, while the bare
 * command, bypass, burst and shield need a Player, and an unknown word or a set with the wrong
 * count of arguments returns false so the usage is shown. All heat state lives in HeatManager;
 * this class reads it, calls its actions and turns their results into MiniMessage replies. Tab
 * completion offers the subcommand names for the first word and online player names for the word
 * after set.
 */
package dev.evtevik.command;

import dev.evtevik.manager.HeatManager;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The /heat command: shows, sets and spends heat, toggles bypass and reloads config.yml.
 * Returning false makes the server answer with the usage from plugin.yml.
 */
public final class HeatCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only for tab completion; the bare /heat, which shows heat, has no entry here.
     */
    private static final List<String> SUBCOMMANDS = List.of("set", "bypass", "burst", "shield", "reload");
    /** Indexed by {@link HeatManager#heatTier(double)}. */
    private static final String[]     TIER_NAMES  = {"COLD", "COOL", "WARM", "HOT", "MELTDOWN"};

    private final HeatManager heatManager;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public HeatCommand(HeatManager heatManager) {
        this.heatManager = heatManager;
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps the lower-casing the same on every server locale, so SET and Set match
        // set; no arguments gives the empty string, which shows the sender's own heat.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "set" -> {
                // Exactly set, a player name and a value; "/heat set Steve" has two words and gets
                // the usage.
                if (args.length != 3) return false;
                setHeat(sender, args[1], args[2]);
            }
            case "reload"                        -> reload(sender, command);
            case "", "bypass", "burst", "shield" -> runAsPlayer(sender, sub);
            default                              -> { return false; }
        }
        return true;
    }

    private void runAsPlayer(CommandSender sender, String sub) {
        // Reached by the console for the bare command, bypass, burst and shield, which all act on
        // the sender's own heat.
        if (!(sender instanceof Player player)) {
            send(sender, "<red>Only a player can use this; the console can use set and reload.");
            return;
        }
        switch (sub) {
            case "bypass" -> send(player, heatManager.toggleBypass(player)
                    ? "<yellow>Heat bypass is now <green>on</green>: your heat stays as it is."
                    : "<yellow>Heat bypass is now <red>off</red>.");
            case "burst"  -> {
                if (!heatManager.tryThermalBurst(player))
                    send(player, "<red>Thermal Burst needs more heat or is still cooling down.");
            }
            case "shield" -> {
                if (!heatManager.tryFlameShield(player))
                    send(player, "<red>Flame Shield needs more heat or is still cooling down.");
            }
            default       -> showHeat(player);
        }
    }

    private void showHeat(Player player) {
        double heat = heatManager.getHeat(player);
        send(player, String.format("<gold>🌡 Heat <white>%.1f <gray>(%s)  <gold>Overdrive: %s",
                heat, TIER_NAMES[heatManager.heatTier(heat)],
                heatManager.isOverdriveActive(player) ? "<green>active" : "<gray>inactive"));
    }

    private void setHeat(CommandSender sender, String name, String value) {
        Player target = sender.getServer().getPlayerExact(name);
        if (target == null) {
            // unparsed inserts the typed name as plain text, so tags inside it are not read as
            // MiniMessage formatting.
            send(sender, "<red><name> is not online.", Placeholder.unparsed("name", name));
            return;
        }
        double heat;
        try {
            heat = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            send(sender, "<red><value> is not a number.", Placeholder.unparsed("value", value));
            return;
        }
        heatManager.setHeat(target, heat);
        // The heat is read back after setting, so the reply shows the stored value: set to 150,
        // the tests expect 100.0.
        send(sender, String.format("<gold><name>'s heat is now <white>%.1f", heatManager.getHeat(target)),
                Placeholder.unparsed("name", target.getName()));
    }

    private void reload(CommandSender sender, Command command) {
        // config.yml is read from disk first; loadConfiguration alone would read the old values again.
        ((PluginCommand) command).getPlugin().reloadConfig();
        heatManager.loadConfiguration();
        send(sender, "<green>EvteVik configuration reloaded.");
    }

    private void send(CommandSender sender, String miniMsg, TagResolver... resolvers) {
        sender.sendMessage(mm.deserialize(miniMsg, resolvers));
    }

    // ── Tab completion ────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        Stream<String> options = Stream.empty();
        // Past the second word, or after any subcommand but set, no options remain and the list is
        // empty.
        if (args.length == 1) options = SUBCOMMANDS.stream();
        else if (args.length == 2 && args[0].equalsIgnoreCase("set"))
            options = sender.getServer().getOnlinePlayers().stream().map(Player::getName);

        // A case-insensitive prefix match on the last word: "s" keeps set and shield, and an empty
        // last word keeps every option.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
}
