package org.bukkit.event;

/** Stands in for the Bukkit API: the priority that the plugin gives its handler. */
public enum EventPriority {
	/**
	 * Only LOW here, of Bukkit's six levels.
	 */
	LOW
}
