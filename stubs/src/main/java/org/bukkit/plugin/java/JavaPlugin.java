// Stand-in for the Paper API (not the real thing): a plug-in's main class and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server            server;
    private String            name;
    private File              dataFolder;
    private Logger            logger;
    private FileConfiguration config;

    /** Called by the stand-in server after it creates the main class, before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server     = server;
        this.name       = name;
        this.dataFolder = dataFolder;
        this.logger     = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { System.out.println("[" + name + "] " + record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onEnable()  { }
    public void onDisable() { }

    public Server getServer()                 { return server; }
    public String getName()                   { return name; }
    public Logger getLogger()                 { return logger; }
    public FileConfiguration getConfig()      { return config; }
    public PluginCommand getCommand(String n) { return server.getPluginCommand(n); }

    /** Copies config.yml from the plug-in's own resources into its data folder when that file is absent. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(Objects.requireNonNull(in, "config.yml is not among the plug-in's resources"), file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads config.yml from the data folder into a new configuration. */
    public void reloadConfig() {
        Map<?, ?> values = null;
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                values = new Yaml().load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = new FileConfiguration(values == null ? Map.of() : values);
    }
}
