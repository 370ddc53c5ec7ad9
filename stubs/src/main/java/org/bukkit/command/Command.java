// Stand-in for the Paper API (not the real thing): a command with its usage from plugin.yml.
package org.bukkit.command;

public class Command {

    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
