package org.bukkit.event;

/** Stands in for the Bukkit API: marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
