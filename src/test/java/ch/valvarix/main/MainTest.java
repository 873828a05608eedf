/*
 * Runs the plugin end to end on a StandInServer and checks the printed text and the saved
 * config.yml. start types console lines, with Runnables between them that edit the config at that
 * point. Every start in a test uses the same folder, so what one start saves, the next one reads.
 * Player messages print led by the player's name in brackets, which is how the checks tell who got
 * them.
 */
package ch.valvarix.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import ch.valvarix.standin.StandInServer;

/** Each test starts the stand-in server with the plugin and types at its console. */
class MainTest {

	/**
	 * The default Prefix with & turned to §, which starts every plugin message.
	 */
	static final String PREFIX = "§8[§e§lPvPIndicator§8] ";

	@TempDir
	Path folder;

	/** Types each line, runs each edit when the console reaches it, and returns what the console printed. */
	String start(Object... typed) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The server's constructor replaces System.out, so finally restores it, also when starting
		// throws.
		PrintStream stdout = System.out;
		Iterator<Object> steps = List.of(typed).iterator();
		try {
			StandInServer server = new StandInServer(folder.toFile(), new PrintStream(printed, true, UTF_8), "world", "nether");
			server.load(getClass().getResource("/plugin.yml"), getClass().getClassLoader());
			// A String item is the next console line; a Runnable item runs at once, after the
			// earlier lines have taken effect.
			server.console(new BufferedReader(Reader.nullReader()) {
				@Override
				public String readLine() {
					while (steps.hasNext()) {
						Object step = steps.next();
						if (step instanceof String line) {
							return line;
						}
						((Runnable) step).run();
					}
					// Running out of items ends the console as stop does, which disables the
					// plugin.
					return null;
				}
			});
		} finally {
			System.setOut(stdout);
		}
		return printed.toString(UTF_8);
	}

	Path config() {
		return folder.resolve("plugins/PvPIndicator/config.yml");
	}

	/**
	 * When run, it fails the test with from as the message if config.yml lacks that text, and
	 * otherwise replaces every occurrence. Tests run it between starts, or pass it to start ahead
	 * of pi reload.
	 */
	Runnable edit(String from, String to) {
		return () -> {
			try {
				String text = Files.readString(config());
				assertTrue(text.contains(from), from);
				Files.writeString(config(), text.replace(from, to));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	@Test
	void firstStartWritesEveryDefault() throws Exception {
		start("stop");
		Map<String, Object> config = new Yaml().load(Files.readString(config()));
		assertEquals("&8[&e&lPvPIndicator&8] ", config.get("Prefix"));
		for (String message : List.of("HitPlayerMessage", "HitNonPlayerMessage", "health-message", "enable-health", "disable-health",
				"HelpMessage", "PermissionMessage", "ReloadDone")) {
			assertTrue(config.containsKey(message), message);
		}
		assertEquals(Map.of("10", "&4", "30", "&c", "75", "&e", "100", "&a"), config.get("HealthColor"));
		assertEquals(Map.of("1", "&a", "3", "&e", "5", "&c", "7", "&4", "10", "&5"), config.get("DamageColor"));
		// These are quoted in the file, so raw SnakeYAML reads them as strings, not booleans.
		assertEquals(List.of("false", "true", "false"),
				List.of(config.get("HitMessageUsePermission"), config.get("AlsoMessageByNoPlayers"), config.get("JustWhenInSpecifiedWorld")));
		assertEquals(List.of("world", "nether"), config.get("EnabledWorlds"));
		assertEquals(12, ((List<?>) config.get("DisabledMobs")).size());
		assertEquals("Blazy Blaze", ((Map<?, ?>) config.get("MobNames")).get("BLAZE"));
	}

	@Test
	void laterStartKeepsTheServersEdits() throws Exception {
		start("stop");
		edit("  BAT: bat\n", "").run();
		edit("  '10': '&4'\n  '30': '&c'\n  '75': '&e'\n  '100': '&a'\n", "  50: '&b'\n").run();
		// 15 of 20 health is 75%, which the server's own key 50 colours.
		assertTrue(start("join a", "join b", "hit a b 5", "stop").contains("§6b §7(§b8❤"));
		// YamlConfiguration.save with copyDefaults merges back any nested default key the file
		// lacks, so these checks fail if the later start adds defaults for the removed keys.
		Map<String, Map<String, Object>> config = new Yaml().load(Files.readString(config()));
		// The edit wrote 50 as a number; loading turns keys into strings, so it is saved back as
		// "50".
		assertEquals(Map.of("50", "&b"), config.get("HealthColor"));
		assertEquals(5, config.get("DamageColor").size());
		assertFalse(config.get("MobNames").containsKey("BAT"));
	}

	@Test
	void stopSavesTheConfig() throws Exception {
		// Runs after the plugin is enabled and before stop, so only saving on stop can restore the
		// file.
		String printed = start((Runnable) () -> config().toFile().delete(), "stop");
		assertTrue(printed.endsWith("§a[PvPIndicator] The Plugin is now disabled.\n"));
		assertTrue(Files.exists(config()));
	}

	@Test
	void helpShowsForAnythingButReload() throws Exception {
		String help = "§6Help for PvPIndicator§8:\n§e/pi §3reload §8- §fReloads the Config\n";
		assertTrue(start("pvpindicator", "pi foo", "stop").contains(help + help));
	}

	@Test
	void reloadRereadsTheFileForThosePermitted() throws Exception {
		start("stop");
		edit("&cYou don''''t have eneught", "%player% lacks %permission%").run();
		String printed = start("join a", "join b", "perm b PvPIndicator.reload", "join c",
				edit("&6%damager% &c&l>", "&6%damager% hits"), "pi reload", "hit a b 3", "as b pi reload", "as c pi reload", "stop");
		// The console's reload message is followed straight by a's hit, in the text that was
		// edited while the server ran.
		assertTrue(printed.contains("\n" + PREFIX + "§aYou have reloaded the configuration!\n[a] " + PREFIX + "§6a hits"));
		assertTrue(printed.contains("[b] " + PREFIX + "§aYou have reloaded the configuration!"));
		// c lacks the permission and gets the edited message, with both placeholders filled.
		assertTrue(printed.contains("[c] §8[§e§lPermissions§8] c lacks PvPIndicator.reload"));
	}

	@Test
	void healthTogglesForThosePermitted() throws Exception {
		String printed = start("join a", "perm a PvPIndicator.health", "join b", "as a health", "as a health", "as b health", "stop");
		assertTrue(printed.contains("[a] " + PREFIX + "§aHit an entity to see the health!\n[a] " + PREFIX
				+ "§cYou have disabled checking the health!\n[b] §8[§e§lPermissions§8] §cYou don"));
	}

	@Test
	void healthCheckHitIsCancelledAndEndsCheckMode() throws Exception {
		// a is only op, and OnlinePlayer.hasPermission ignores op, so the health command must let
		// ops in.
		String printed = start("join a", "op a", "join b", "as a health", "hit a b 5", "hit a b 5", "stop");
		// The checked hit is cancelled, so b keeps 20 health, shown as 10 hearts; the next hit
		// leaves 15, shown as 8 hearts, so one hit ended check mode.
		assertTrue(printed.contains("[a] " + PREFIX + "                   §6§l-§c §a§l10 §c§l❤ §6§l-\nThe hit was cancelled.\n[a] " + PREFIX
				+ "§6a §c§l> §e5.0§6 DMG §c§l> §6b §7(§e8❤§7)\n"));
	}

	@Test
	void hitOnAPlayerShowsDamageAndPredictedHearts() throws Exception {
		String printed = start("join a", "join b", "hit a b 7.25", "stop");
		// 20 less 7.25 leaves 12.75, which is 63.75%, key 30 (§c), shown as 6 hearts; 7.25 is
		// above damage key 7 (§4).
		assertTrue(printed.contains("[a] " + PREFIX + "§6a §c§l> §47.3§6 DMG §c§l> §6b §7(§c6❤§7)\n"));
	}

	@Test
	void hitOnAMobShowsItsMobNamesNameOrType() throws Exception {
		start("stop");
		edit("  CAVE_SPIDER: '&5Poisonous spider'\n", "").run();
		// CAVE_SPIDER no longer has a MobNames entry, so its hit names it cave_spider.
		String printed = start("join a", "hit a blaze 5", "hit a cave_spider 3", "stop");
		assertTrue(printed.contains("[a] " + PREFIX + "§6a §c§l> §e5.0§6 DMG §c§l> §6Blazy Blaze §7(§e8❤§7)\n"));
		assertTrue(printed.contains("§6cave_spider §7("));
	}

	@Test
	void colorsTakeTheHighestHealthKeyAtOrBelowAndTheHighestDamageKeyBelow() throws Exception {
		String printed = start("join a", "join b", "join c", "hit a b 5", "hit a c 19", "stop");
		// 15 of 20 is 75%, at key 75; damage 5 takes key 3, below it.
		assertTrue(printed.contains("§e5.0§6 DMG §c§l> §6b §7(§e8❤"));
		// 1 of 20 is 5%, below every key; damage 19 takes key 10.
		assertTrue(printed.contains("§519.0§6 DMG §c§l> §6c §7(§f1❤"));
	}

	@Test
	void playerHitsNeedDamageOrWithPermissionModeThePermission() throws Exception {
		// The zero-damage hit runs in the default mode and shows nothing. After the reload, a
		// lacks PvPIndicator.ShowHitMessage and sees nothing, while c sees the message.
		String printed = start("join a", "join b", "join c", "perm c PvPIndicator.ShowHitMessage", "hit a b 0",
				edit("HitMessageUsePermission: 'false'", "HitMessageUsePermission: true"), "pi reload", "hit a b 3", "hit c b 3", "stop");
		assertFalse(printed.contains("[a]"));
		assertTrue(printed.contains("[c] " + PREFIX + "§6c"));
	}

	@Test
	void specifiedWorldsCountTheAttackersWorld() throws Exception {
		start("stop");
		edit("JustWhenInSpecifiedWorld: 'false'", "JustWhenInSpecifiedWorld: 'true'").run();
		edit("- nether\n", "").run();
		// a is in nether, which is no longer enabled; with the same target b, only c's hit shows.
		String printed = start("join a nether", "join b", "join c", "hit a b 3", "hit c b 3", "stop");
		assertFalse(printed.contains("[a]"));
		assertTrue(printed.contains("[c] " + PREFIX));
	}

	@Test
	void mobHitsFollowDisabledMobsAndAlsoMessageByNoPlayers() throws Exception {
		// Expects armor_stand among the default DisabledMobs, and mob hits silenced once the flag
		// is false.
		String printed = start("join a", "hit a armor_stand 3",
				edit("AlsoMessageByNoPlayers: 'true'", "AlsoMessageByNoPlayers: 'false'"), "pi reload", "hit a blaze 3", "stop");
		assertFalse(printed.contains("[a]"));
	}

	@Test
	void nametagIsTheCustomNameOrElseTheEntityName() throws Exception {
		String printed = start("join a", edit("&6%entity% &7(", "&6%nametag% &7("), "pi reload", "hit a zombie 3 Bob", "hit a blaze 3", "stop");
		assertTrue(printed.contains("§6Bob §7("));
		assertTrue(printed.contains("§6Blazy Blaze §7("));
	}

	@Test
	void healthCheckHitOfNoDamageFallsThroughToTheHitRules() throws Exception {
		// The zero-damage blaze hit is reported as a plain hit (0.0 is below every damage key, §f;
		// 20 of 20 is at key 100, §a) and keeps check mode on, so the hit on b is the one
		// cancelled.
		String printed = start("join a", "op a", "join b", "as a health", "hit a blaze 0", "hit a b 2", "stop");
		assertTrue(printed.contains("§f0.0§6 DMG §c§l> §6Blazy Blaze §7(§a10❤§7)\n[a] " + PREFIX
				+ "                   §6§l-§c §a§l10 §c§l❤ §6§l-\nThe hit was cancelled."));
	}

	@Test
	void piWithTwoArgumentsShowsHelpAndTheConsoleHasNoHealth() throws Exception {
		// Two arguments after pi give help, not a reload; health typed at the console gets the
		// console refusal.
		String printed = start("pi reload now", "health", "stop");
		assertTrue(printed.contains("§6Help for PvPIndicator"));
		assertFalse(printed.contains("reloaded"));
		assertTrue(printed.contains("Command for console not avaible."));
	}
}
