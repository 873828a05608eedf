package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Stands in for the Bukkit API: a player, who can be hit and can run commands. */
public interface Player extends CommandSender, Damageable {
}
