// Stand-in for a Paper server and its Server API (not the real thing): one world, one plug-in.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File                       pluginsFolder;
    private final World                      world         = new World();
    private final Map<String, Player>        players       = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands      = new HashMap<>();
    private final PluginManager              pluginManager = new PluginManager();
    private final BukkitScheduler            scheduler     = new BukkitScheduler();
    private JavaPlugin plugin;
    private String     description;

    public final CommandSender console = new CommandSender() {
        @Override public String getName()   { return "console"; }
        @Override public Server getServer() { return Server.this; }
        @Override public void sendMessage(Component message) {
            System.out.println("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    /** Each plug-in's data folder is plugins/NAME/ under pluginsFolder. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads the plug-in that plugin.yml in the loader describes, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        description = name + " v" + yml.get("version");
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((command, properties) ->
                commands.put(command, new PluginCommand((String) properties.get("usage"), plugin)));
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.getLogger().info("Enabling " + description);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.getLogger().info("Disabling " + description);
        // Only onDisable runs here; a Bukkit server disabling a plug-in also cancels its scheduled
        // tasks and unregisters its listeners.
        plugin.onDisable();
    }

    /** A player joins at 0.5 64 0.5; one who joined before comes back with the same data. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n));
        player.teleport(new Location(world, 0.5, 64, 0.5));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** One server tick: due tasks, the time of day, and the players' effects. */
    public void tick() {
        scheduler.tick();
        world.tick();
        players.values().forEach(Player::tick);
    }

    public Player getPlayerExact(String name) {
        // Names match case-sensitively in this stub, while Bukkit's getPlayerExact ignores case.
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /**
     * A fixed string, whatever API the plug-in runs against.
     */
    public String getBukkitVersion()                  { return "1.21-R0.1-SNAPSHOT (stand-in)"; }
    public World getWorld()                           { return world; }
    public PluginManager getPluginManager()           { return pluginManager; }
    public BukkitScheduler getScheduler()             { return scheduler; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
}
