/*
 * Unlike a real server, it has no ticks or threads: each typed line runs to its end before the
 * next is read, and a hit fires only the registered damage handlers, then subtracts the damage.
 */
package ch.valvarix.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A plain stand-in for a game server, not a real one: it loads the plugins in ./plugins, then takes
 * commands, players and hits typed at its console. Its arguments name the loaded worlds.
 */
public class StandInServer implements PluginManager {

	private final File folder;
	private final PrintStream out;
	private final List<World> worlds = new ArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Consumer<EntityDamageByEntityEvent>> handlers = new ArrayList<>();
	private final Map<String, OnlinePlayer> players = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			out.println(message);
		}

		@Override
		public boolean isOp() {
			return true;
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	public StandInServer(File folder, PrintStream out, String... worldNames) {
		this.folder = folder;
		this.out = out;
		for (String name : worldNames.length > 0 ? worldNames : new String[] { "world" }) {
			worlds.add(new World(name));
		}
		Bukkit.setServer(this, worlds);
		// As on a server, what a plugin prints goes to the console.
		System.setOut(out);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out, args);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars != null ? jars : new File[0]) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader());
			server.load(loader.findResource("plugin.yml"), loader);
		}
		server.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** Creates the plugin that a plugin.yml describes, gives it plugins/<name>/ and its commands, and enables it. */
	public void load(URL pluginYml, ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = pluginYml.openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Collections.emptyMap());
		plugin.init(new File(folder, "plugins/" + description.get("name")), commands.keySet());
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs the lines typed until stop or the end of input, then disables every plugin. */
	public void console(BufferedReader in) throws IOException {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				type(line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				out.println("Error: " + e);
			}
		}
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	private void type(String[] words) {
		switch (words[0]) {
		case "join":
			World world = worlds.get(0);
			for (World named : worlds) {
				if (words.length > 2 && named.getName().equals(words[2])) {
					world = named;
				}
			}
			players.put(words[1], new OnlinePlayer(words[1], world));
			break;
		case "op":
			players.get(words[1]).op = true;
			break;
		case "perm":
			players.get(words[1]).permissions.add(words[2]);
			break;
		case "as":
			dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		case "hit":
			hit(players.get(words[1]), words[2], Double.parseDouble(words[3]), words.length > 4 ? words[4] : null);
			break;
		default:
			dispatch(console, words);
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		out.println("Unknown command");
	}

	/** The attacker hits a joined player of that name, or else a new mob of that type. */
	private void hit(OnlinePlayer attacker, String target, double damage, String customName) {
		Mob entity = players.containsKey(target) ? players.get(target)
				: new Mob(EntityType.valueOf(target.toUpperCase()), attacker.getLocation(), customName);
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, entity, damage);
		for (Consumer<EntityDamageByEntityEvent> handler : handlers) {
			handler.accept(event);
		}
		if (event.isCancelled()) {
			out.println("The hit was cancelled.");
		} else {
			entity.health = Math.max(0, entity.health - damage);
		}
	}

	/**
	 * Priority is never read, so handlers run in registration order, unlike Bukkit, which orders
	 * them by priority.
	 */
	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null) {
				handlers.add(event -> {
					if (!(annotation.ignoreCancelled() && event.isCancelled())) {
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				});
			}
		}
	}

	private static class Mob implements Damageable {

		private final EntityType type;
		private final Location location;
		private final String customName;
		/**
		 * Every mob starts at 20 of 20 health whatever its type, unlike the game, where maximum
		 * health depends on the type.
		 */
		double health = 20;

		Mob(EntityType type, Location location, String customName) {
			this.type = type;
			this.location = location;
			this.customName = customName;
		}

		@Override
		public EntityType getType() {
			return type;
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public String getCustomName() {
			return customName;
		}

		@Override
		public double getHealth() {
			return health;
		}

		@Override
		public double getMaxHealth() {
			return 20;
		}
	}

	private class OnlinePlayer extends Mob implements Player {

		private final String name;
		private final Set<String> permissions = new HashSet<>();
		private boolean op;

		OnlinePlayer(String name, World world) {
			super(EntityType.PLAYER, new Location(world), null);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Op grants no permission here, unlike Bukkit, where ops hold any permission not
			// declared otherwise.
			return permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
	}
}
