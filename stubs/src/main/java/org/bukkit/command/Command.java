package org.bukkit.command;

/** Stands in for the Bukkit API: a command, known by the name it is registered under. */
public class Command {

	private final String name;

	/**
	 * No execute here; Bukkit's Command is abstract and has one.
	 */
	protected Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
