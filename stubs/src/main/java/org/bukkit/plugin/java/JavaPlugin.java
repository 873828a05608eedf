package org.bukkit.plugin.java;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stands in for the Bukkit API: the base class of a plugin, which holds its commands and its
 * config.yml in the data folder that the server gives it.
 */
public abstract class JavaPlugin implements CommandExecutor {

	private final Map<String, PluginCommand> commands = new HashMap<>();
	private File configFile;
	private YamlConfiguration config;

	/** Called by the server before onEnable, with the commands that plugin.yml lists. */
	public final void init(File dataFolder, Collection<String> commandNames) {
		configFile = new File(dataFolder, "config.yml");
		for (String name : commandNames) {
			commands.put(name.toLowerCase(), new PluginCommand(name, this));
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** The command that plugin.yml lists under this name, in any case, or null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml afresh into a new config, which holds none of the defaults added before. */
	public void reloadConfig() {
		// Bukkit also sets the jar's config.yml as defaults here; this never does.
		config = YamlConfiguration.loadConfiguration(configFile);
	}

	public void saveConfig() {
		// Throws on a write error, where Bukkit logs it.
		getConfig().save(configFile);
	}
}
