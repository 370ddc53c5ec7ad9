// Stand-in for the Paper API (not the real thing): marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
