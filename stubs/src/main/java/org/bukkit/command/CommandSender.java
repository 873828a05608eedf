package org.bukkit.command;

/** Stands in for the Bukkit API: whoever runs a command, the console or a player. */
public interface CommandSender {

	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String permission);

	String getName();
}
