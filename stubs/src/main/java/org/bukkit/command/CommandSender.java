// Stand-in for the Paper API (not the real thing): who types a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

public interface CommandSender extends Audience {

    String getName();

    Server getServer();
}
