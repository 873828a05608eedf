package org.bukkit.entity;

import org.bukkit.Location;

/** Stands in for the Bukkit API: a player or a mob in a world. */
public interface Entity {

	EntityType getType();

	Location getLocation();

	String getCustomName();
}
