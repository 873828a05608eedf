package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stands in for the Bukkit API: a command of a plugin. It runs its executor, or its plugin's
 * onCommand when no executor is set.
 */
public class PluginCommand extends Command {

	private final JavaPlugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, JavaPlugin owner) {
		super(name);
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Skips Bukkit's permission check, and its usage message on a false result.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		return (executor != null ? executor : owner).onCommand(sender, this, label, args);
	}
}
