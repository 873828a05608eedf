package org.bukkit.entity;

/** Stands in for the Bukkit API: an entity that has health. */
public interface Damageable extends Entity {

	double getHealth();

	double getMaxHealth();
}
