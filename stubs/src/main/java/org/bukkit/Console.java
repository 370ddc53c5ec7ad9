// Stand-in for a Paper server's console (not the real thing): runs the plug-in jar and reads lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.potion.PotionEffect;

public final class Console {

    private static final String USAGE = String.join("\n",
            "lines: join NAME | quit NAME | tp NAME X Y Z | block X Y Z MATERIAL | biome BIOME",
            "       environment NORMAL|NETHER|THE_END | storm on|off | time TICKS | tick N | food NAME LEVEL",
            "       NAME /heat ... | /heat ... | tab NAME /heat ... | status NAME | stop");

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Started with the plug-in jar's path; reads lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: Console PLUGIN.jar");
            return;
        }
        Server server = new Server(new File("plugins"));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.handle(line);
        }
        server.disable();
    }

    public void handle(String line) {
        try {
            if (line.contains("/")) command(line);
            else act(line.trim().split("\\s+"));
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage() + "\n" + USAGE);
        }
    }

    private void act(String[] w) {
        World world = server.getWorld();
        switch (w[0]) {
            case "join"        -> server.join(w[1]);
            case "quit"        -> player(w[1]).setOnline(false);
            case "tp"          -> player(w[1]).teleport(new Location(world,
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "block"       -> world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                    Integer.parseInt(w[3]), Material.valueOf(w[4]));
            case "biome"       -> world.setBiome(Biome.valueOf(w[1]));
            case "environment" -> world.setEnvironment(World.Environment.valueOf(w[1]));
            case "storm"       -> world.setStorm(w[1].equals("on"));
            case "time"        -> world.setTime(Long.parseLong(w[1]));
            case "tick"        -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick(); }
            case "food"        -> food(player(w[1]), Integer.parseInt(w[2]));
            case "status"      -> status(player(w[1]));
            default            -> System.out.println(USAGE);
        }
    }

    /** "NAME /heat ...", "/heat ..." (the console) or "tab NAME /heat ...". */
    private void command(String line) {
        int slash = line.indexOf('/');
        String[] head  = line.substring(0, slash).trim().split("\\s+");
        String[] words = line.substring(slash + 1).split(" ", -1);
        CommandSender sender = head[0].isEmpty() ? server.console : player(head[head.length - 1]);
        PluginCommand command = Objects.requireNonNull(server.getPluginCommand(words[0]), "unknown command /" + words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (head[0].equals("tab")) {
            System.out.println(command.getTabCompleter().onTabComplete(sender, command, words[0], args));
        } else if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    /** The food level moves to level through a FoodLevelChangeEvent. */
    private void food(Player player, int level) {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, level);
        server.getPluginManager().callEvent(event);
        // The level from the event is applied without checking whether a listener cancelled it,
        // unlike the server, where a cancelled FoodLevelChangeEvent leaves the food level
        // unchanged.
        player.setFoodLevel(event.getFoodLevel());
        System.out.println(player.getName() + " food level " + player.getFoodLevel());
    }

    private void status(Player player) {
        String name = player.getName();
        System.out.println(name + " data " + player.getPersistentDataContainer());
        System.out.println(name + " food level " + player.getFoodLevel());
        for (PotionEffect e : player.getActivePotionEffects()) {
            System.out.println(name + " effect " + e.type() + " amplifier " + e.amplifier() + ", " + e.duration() + " ticks left");
        }
        Component bar = player.getActionBar();
        System.out.println(name + " action bar " + (bar == null ? "(none)" : PlainTextComponentSerializer.plainText().serialize(bar)));
        System.out.println(name + " particles " + server.getWorld().particles);
        server.getWorld().particles.clear();
    }

    private Player player(String name) {
        return Objects.requireNonNull(server.getPlayerExact(name), name + " is not online");
    }
}
