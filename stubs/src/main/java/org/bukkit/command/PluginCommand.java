// Stand-in for the Paper API (not the real thing): a command that a plug-in declares in plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor  executor;
    private TabCompleter     tabCompleter;

    public PluginCommand(String usage, JavaPlugin plugin) {
        super(usage);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin()                        { return plugin; }
    public CommandExecutor getExecutor()                 { return executor; }
    public void setExecutor(CommandExecutor executor)    { this.executor = executor; }
    public TabCompleter getTabCompleter()                { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer)  { this.tabCompleter = completer; }
}
