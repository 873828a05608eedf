package org.bukkit;

/** Stands in for the Bukkit API: a loaded world, known by its name. */
public class World {

	private final String name;

	/**
	 * A class here; Bukkit's World is an interface.
	 */
	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
