package org.bukkit;

/** Stands in for the Bukkit API: a place, known by its world alone. */
public class Location {

	private final World world;

	/**
	 * Has no coordinates, unlike Bukkit's Location.
	 */
	public Location(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
