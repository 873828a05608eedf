package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stands in for the Bukkit API: where a plugin registers its listeners. */
public interface PluginManager {

	/**
	 * Bukkit takes any Plugin.
	 */
	void registerEvents(Listener listener, JavaPlugin plugin);
}
