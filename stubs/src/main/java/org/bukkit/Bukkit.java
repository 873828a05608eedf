package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;

/** Stands in for the Bukkit API: the static access to the running server, set by the server. */
public final class Bukkit {

	private static PluginManager pluginManager;
	private static List<World> worlds;

	private Bukkit() {
	}

	/**
	 * Overwrites an earlier server; Bukkit refuses a second one.
	 */
	public static void setServer(PluginManager pluginManager, List<World> worlds) {
		Bukkit.pluginManager = pluginManager;
		Bukkit.worlds = worlds;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static List<World> getWorlds() {
		return worlds;
	}
}
