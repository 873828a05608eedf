/*
 * A Bukkit plugin that reports melee and projectile hits to the attacking player, with damage,
 * remaining health and hearts built from configurable message templates. onEnable writes default
 * settings into the plugin config, and every later step reads its templates, colour thresholds,
 * mob names and flags back from that config. The /health command puts a player's name in the
 * in-memory checking list; on that player's next damaging hit, the damage event is cancelled and
 * the target's current health is shown instead. /pi reload re-reads the config from disk, so
 * edited templates take effect without a restart.
 */
package ch.valvarix.main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin and its own event listener; onEnable registers the same instance for
 * events and as the command executor.
 */
public class Main extends JavaPlugin implements Listener {

	@Override
	public void onDisable() {

		System.out.println("§a[PvPIndicator] The Plugin is now disabled.");
		// Writes the in-memory config to disk on shutdown, so values changed while running, such
		// as the EnabledWorlds list, are kept.
		saveConfig();

	}

	@Override
	public void onEnable() {

		// This registration must run before any hits are processed, because onEntityDamageByEntity
		// is only called once the instance is a registered listener.
		Bukkit.getPluginManager().registerEvents(this, this);
		this.getCommand("PvPIndicator").setExecutor(this);
		this.getCommand("pi").setExecutor(this);
		// Collects the world names that are later passed to addDefault for EnabledWorlds.
		List<String> worlds = getConfig().getStringList("EnabledWorlds");
		if (getConfig().getStringList("EnabledWorlds") == null) {
			for (World wld : Bukkit.getWorlds()) {
				worlds.add(wld.getName());
			}
		}
		List<String> disabledMobs = getConfig().getStringList("DisabledMobs");
		// When no DisabledMobs are configured, the default list is filled with non-living entity
		// types such as boats, minecarts and primed TNT, so hits on them produce no message.
		if (getConfig().getStringList("DisabledMobs").isEmpty()) {
			disabledMobs.add(EntityType.ARMOR_STAND.toString());
			disabledMobs.add(EntityType.ARROW.toString());
			disabledMobs.add(EntityType.BOAT.toString());
			disabledMobs.add(EntityType.FIREBALL.toString());
			disabledMobs.add(EntityType.ITEM_FRAME.toString());
			disabledMobs.add(EntityType.MINECART.toString());
			disabledMobs.add(EntityType.MINECART_CHEST.toString());
			disabledMobs.add(EntityType.MINECART_FURNACE.toString());
			disabledMobs.add(EntityType.MINECART_HOPPER.toString());
			disabledMobs.add(EntityType.MINECART_MOB_SPAWNER.toString());
			disabledMobs.add(EntityType.MINECART_TNT.toString());
			disabledMobs.add(EntityType.PRIMED_TNT.toString());
		}

		// Re-reads the config from disk before the defaults are added, so copyDefaults only fills
		// in keys that the file on disk lacks.
		reloadConfig();
		// Message templates use & colour codes and placeholders such as %damager%, %damage%,
		// %hearts%, %hc% (health colour) and %dc% (damage colour), all of which the damage handler
		// replaces.
		getConfig().addDefault("Prefix", "&8[&e&lPvPIndicator&8] ");
		getConfig().addDefault("HitPlayerMessage", "&6%damager% &c&l> %dc%%damage%&6 DMG &c&l> &6%damaged% &7(%hc%%hearts%<3&7)");
		getConfig().addDefault("HitNonPlayerMessage", "&6%damager% &c&l> %dc%%damage%&6 DMG &c&l> &6%entity% &7(%hc%%hearts%<3&7)");
		getConfig().addDefault("health-message", "                   &6&l-&c %hc%&l%hearts% &c&l<3 &6&l-");
		getConfig().addDefault("enable-health", "&aHit an entity to see the health!");
		getConfig().addDefault("disable-health", "&cYou have disabled checking the health!");
		// %n% in any message is turned into a line break when the message is sent.
		getConfig().addDefault("HelpMessage", "&6Help for PvPIndicator&8:%n%&e/pi &3reload &8- &fReloads the Config");
		getConfig().addDefault("PermissionMessage", "&8[&e&lPermissions&8] &cYou don''t have eneught permissions for that!");
		getConfig().addDefault("ReloadDone", "&aYou have reloaded the configuration!");

		// The colour defaults are only added when a whole section is missing, so a user who trims
		// the thresholds doesn't get the removed keys back. Keys are a health percentage or a
		// damage amount.
		if (!getConfig().contains("HealthColor") || !getConfig().contains("DamageColor")) {
			getConfig().addDefault("HealthColor.10", "&4");
			getConfig().addDefault("HealthColor.30", "&c");
			getConfig().addDefault("HealthColor.75", "&e");
			getConfig().addDefault("HealthColor.100", "&a");
			getConfig().addDefault("DamageColor.1", "&a");
			getConfig().addDefault("DamageColor.3", "&e");
			getConfig().addDefault("DamageColor.5", "&c");
			getConfig().addDefault("DamageColor.7", "&4");
			getConfig().addDefault("DamageColor.10", "&5");
		}
		// These flags are stored as strings and later compared with equalsIgnoreCase; any value
		// other than "true" or "false" matches neither branch.
		getConfig().addDefault("HitMessageUsePermission", "false");
		getConfig().addDefault("AlsoMessageByNoPlayers", "true");
		getConfig().addDefault("JustWhenInSpecifiedWorld", "false");
		getConfig().addDefault("EnabledWorlds", worlds);
		getConfig().addDefault("DisabledMobs", disabledMobs);
		// Keys are EntityType enum names, and values are the display names used for %entity%. The
		// block is skipped entirely if any MobNames section already exists.
		if (!getConfig().contains("MobNames")) {
			getConfig().addDefault("MobNames." + EntityType.BAT.toString(), EntityType.BAT.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.BLAZE.toString(), "Blazy Blaze");
			getConfig().addDefault("MobNames." + EntityType.CAVE_SPIDER.toString(), "&5Poisonous spider");
			getConfig().addDefault("MobNames." + EntityType.CHICKEN.toString(), EntityType.CHICKEN.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.COW.toString(), EntityType.COW.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.CREEPER.toString(), EntityType.CREEPER.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.EGG.toString(), EntityType.EGG.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.ENDERMAN.toString(), EntityType.ENDERMAN.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.ENDERMITE.toString(), EntityType.ENDERMITE.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.ENDERMAN.toString(), EntityType.ENDERMAN.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.GHAST.toString(), EntityType.GHAST.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.GUARDIAN.toString(), EntityType.GUARDIAN.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.HORSE.toString(), EntityType.HORSE.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.IRON_GOLEM.toString(), EntityType.IRON_GOLEM.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.MAGMA_CUBE.toString(), EntityType.MAGMA_CUBE.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.MUSHROOM_COW.toString(), EntityType.MUSHROOM_COW.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.OCELOT.toString(), EntityType.OCELOT.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.PIG.toString(), EntityType.PIG.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.PIG_ZOMBIE.toString(), EntityType.PIG_ZOMBIE.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.PLAYER.toString(), EntityType.PLAYER.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.RABBIT.toString(), EntityType.RABBIT.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SHEEP.toString(), EntityType.SHEEP.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SILVERFISH.toString(), EntityType.SILVERFISH.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SKELETON.toString(), EntityType.SKELETON.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SLIME.toString(), EntityType.SLIME.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SNOWMAN.toString(), EntityType.SNOWMAN.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SPIDER.toString(), EntityType.SPIDER.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.SQUID.toString(), EntityType.SQUID.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.VILLAGER.toString(), EntityType.VILLAGER.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.WITCH.toString(), EntityType.WITCH.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.WOLF.toString(), EntityType.WOLF.toString().toLowerCase());
			getConfig().addDefault("MobNames." + EntityType.ZOMBIE.toString(), EntityType.ZOMBIE.toString().toLowerCase());
		}

		// copyDefaults makes every default added above part of the saved config when the key is
		// absent. saveConfig then writes the result to disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
		System.out.println("§a[PvPIndicator] The Plugin is now enabled.");

		// Fall back to all loaded worlds when no world is configured
		List<String> enabledWorlds = getConfig().getStringList("EnabledWorlds");
		// This runs after the save above, so an empty EnabledWorlds list on disk is replaced with
		// the names of every world loaded at enable time.
		if (enabledWorlds.isEmpty()) {
			for (World w : Bukkit.getWorlds()) {
				enabledWorlds.add(w.getName());
			}
			getConfig().set("EnabledWorlds", enabledWorlds);
			saveConfig();
		}

	}

	/**
	 * Holds the names of players who have armed a one-shot health check with /health. It lives
	 * only in memory, and the damage handler removes a name after use.
	 */
	ArrayList<String> checking = new ArrayList<String>();

	/**
	 * Returns true for the health, pvpindicator and pi commands, and false for anything else so
	 * Bukkit falls back to its usage handling.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]) {
		if (cmd.getName().equalsIgnoreCase("health")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				// Each template is translated the same way: %n% becomes a newline, every & becomes
				// §, and then #§ becomes a literal &. For example, "#&a" ends up as the plain text
				// "&a".
				String permissionmessage = getConfig().getString("PermissionMessage").replace("%n%", "\n").replace("&", "§").replace("#§", "&");
				String enableChecking = getConfig().getString("enable-health").replace("%n%", "\n").replace("&", "§").replace("#§", "&");
				String disableChecking = getConfig().getString("disable-health").replace("%n%", "\n").replace("&", "§").replace("#§", "&");
				String Prefix = getConfig().getString("Prefix").replace("%n%", "\n").replace("&", "§").replace("#§", "&");

				// Toggles the health check. Turning it off needs no permission, while turning it
				// on requires op, PvPIndicator.health or PvPIndicator.*.
				if (checking.contains(p.getName())) {
					checking.remove(p.getName());
					p.sendMessage(Prefix + disableChecking);
				} else {
					if (p.isOp() || p.hasPermission("PvPIndicator.health") || p.hasPermission("PvPIndicator.*")) {
						checking.add(p.getName());
						p.sendMessage(Prefix + enableChecking);
					} else {
						// %player% and %permission% in PermissionMessage are filled with the
						// sender's name and the missing node.
						p.sendMessage(permissionmessage.replace("%player%", p.getName()).replace("%permission%", "PvPIndicator.health"));
					}
				}

			} else {
				sender.sendMessage("Command for console not avaible.");
			}
			return true;
		}
		// /pvpindicator and /pi share one handler. Only the single argument "reload" does anything
		// beyond showing HelpMessage.
		if (cmd.getName().equalsIgnoreCase("pvpindicator") || cmd.getName().equalsIgnoreCase("pi")) {

			String helpmessage = (this.getConfig().getString("HelpMessage").replace("%n%", "\n").replace("&", "§").replace("#§", "&"));
			String permissionmessage = (this.getConfig().getString("PermissionMessage").replace("%n%", "\n").replace("&", "§").replace("#§",
					"&"));
			String ReloadDone = (this.getConfig().getString("ReloadDone").replace("%n%", "\n").replace("&", "§").replace("#§", "&"));
			String Prefix = (this.getConfig().getString("Prefix").replace("%n%", "\n").replace("&", "§").replace("#§", "&"));
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("reload")) {
					if (sender.isOp() || sender.hasPermission("PvPIndicator.reload") || sender.hasPermission("PvPIndicator.*")) {
						// reloadConfig replaces the in-memory config with the file on disk, so
						// changes made only in memory are lost unless they were saved first.
						this.reloadConfig();
						sender.sendMessage(Prefix + ReloadDone.replace("%player%", sender.getName()));
					} else {
						sender.sendMessage(permissionmessage.replace("%player%", sender.getName()).replace("%permission%", "PvPIndicator.reload"));
					}
				} else {
					sender.sendMessage(helpmessage.replace("%player%", sender.getName()));
				}
			} else {
				sender.sendMessage(helpmessage.replace("%player%", sender.getName()));
			}
			return true;

		}
		return false;
	}

	/**
	 * With ignoreCancelled, hits already cancelled by an earlier handler produce no message. LOW
	 * priority runs this handler before NORMAL-priority handlers.
	 */
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		if (e.getDamager() instanceof Player) {
			if (e.getEntity() instanceof Damageable) {
				boolean disabled = false;
				List<String> disabledMobs = getConfig().getStringList("DisabledMobs");
				// Entity types are matched by their enum name against DisabledMobs, so a config
				// entry must be written exactly like "ARMOR_STAND".
				if (disabledMobs != null && !disabledMobs.isEmpty() && disabledMobs.contains(e.getEntity().getType().toString())) {
					disabled = true;
				}

				if (disabled == false) {
					Player p = (Player) e.getDamager();
					// Predicts the target's health after this hit and clamps it at 0. For example,
					// with 20 health and 6.5 damage this gives 13.5, while 4 health and 6.5 damage
					// gives 0.
					double healthD = ((Damageable) e.getEntity()).getHealth() - e.getDamage();
					if (healthD < 0) {
						healthD = 0;
					}
					// Multiplies by 10, rounds and divides by 10 to keep one decimal, so 13.456
					// becomes 13.5. Hearts are half the health rounded, so 13.5 gives round(6.75)
					// = 7.
					healthD = (double) Math.round(healthD * 10) / 10;
					int hearts = (int) Math.round((healthD / 2));
					double dmg = e.getDamage();
					dmg = (double) Math.round(dmg * 10) / 10;
					// Both flags are read as strings, which matches how the defaults were stored
					// in onEnable.
					String HitMessageUsePermission = getConfig().getString("HitMessageUsePermission");
					String AlsoMessageByNoPlayers = getConfig().getString("AlsoMessageByNoPlayers");
					// Hit templates get the same colour translation as the command messages, and
					// each "<3" is also replaced with a heart symbol.
					String HitPlayerMessage = (this.getConfig().getString("HitPlayerMessage").replace("%n%", "\n").replace("&", "§"))
							.replace("#§", "&").replace("<3", "❤");
					String HitNonPlayerMessage = (this.getConfig().getString("HitNonPlayerMessage").replace("%n%", "\n").replace("&", "§"))
							.replace("#§", "&").replace("<3", "❤");
					String healthmsg = (this.getConfig().getString("health-message").replace("%n%", "\n").replace("&", "§")).replace("#§", "&")
							.replace("<3", "❤");
					String Prefix = (this.getConfig().getString("Prefix").replace("%n%", "\n").replace("&", "§")).replace("#§", "&").replace("<3",
							"❤");

					// The health-check path needs the attacker in checking, the health permission
					// still held, and a positive damage value; otherwise the normal hit message
					// branches below apply.
					if (checking.contains(p.getName()) && (p.isOp() || p.hasPermission("PvPIndicator.health") || p.hasPermission("PvPIndicator.*"))
							&& e.getDamage() > 0) {
						// Health check mode: cancel the hit and only show the target's health
						e.setCancelled(true);
						// As the hit is cancelled, the health shown is the target's current health.
						healthD = (double) Math.round(((Damageable) e.getEntity()).getHealth() * 10) / 10;
						hearts = (int) Math.round((healthD / 2));
						// Uses the health-message template, so %hearts% and %health% here describe
						// the target's unchanged health rather than the predicted value.
						String msg = healthmsg.replace("%player%", p.getName()).replace("%damager%", p.getName())
								.replace("%world%", e.getEntity().getLocation().getWorld().getName()).replace("%damage%", dmg + "")
								.replace("%world%", e.getEntity().getLocation().getWorld().getName()).replace("%health%", healthD + "")
								.replace("%hearts%", hearts + "");

						// %nametag% is resolved before %entity% on purpose: without a custom name
						// it is replaced by %entity%, which the next block then turns into the mob
						// name.
						if (msg.contains("%nametag%")) {
							if (e.getEntity().getCustomName() != null) {
								msg = msg.replace("%nametag%", e.getEntity().getCustomName());
							} else {
								msg = msg.replace("%nametag%", "%entity%");
							}

						}
						// Looks up MobNames by enum name and falls back to the lowercase enum
						// name. For example, CAVE_SPIDER with the defaults gives "§5Poisonous
						// spider", while an unlisted type gives "cave_spider".
						if (msg.contains("%entity%")) {
							String entityName = e.getEntity().getType().toString().toLowerCase();
							if (getConfig().getString("MobNames." + e.getEntity().getType().toString()) != null) {
								entityName = getConfig().getString("MobNames." + e.getEntity().getType().toString());
							}
							msg = msg.replace("%entity%", entityName.replace("&", "§"));
						}

						if (msg.contains("%hc%")) {

							// Health as a percentage of max health, based on the health shown.
							double percent = ((healthD) / ((Damageable) e.getEntity()).getMaxHealth()) * 100;

							String color = "&f";
							// Picks the highest HealthColor key from 0 to 100 that is at or below
							// the health percentage, or "&f" if none is. Example with the default
							// keys: 50% gives key 30 ("&c"), and 5% gives "&f".
							for (int i = 0; i <= 100; i++) {
								if (getConfig().getString("HealthColor." + i) != null && i <= percent) {
									color = getConfig().getString("HealthColor." + i);
								}
							}
							msg = msg.replace("%hc%", color.replace("&", "§"));
						}
						// Picks the highest DamageColor key strictly below the raw, unrounded
						// damage. With the defaults, 6.0 damage checks keys 0 to 5 and gives key 5
						// ("&c"), while 1.0 damage checks only key 0 and falls back to "&f".
						if (msg.contains("%dc%")) {
							String color = "&f";
							for (int i = 0; i < e.getDamage(); i++) {
								if (getConfig().getString("DamageColor." + i) != null) {
									color = getConfig().getString("DamageColor." + i);
								}
							}
							msg = msg.replace("%dc%", color.replace("&", "§"));
						}
						p.sendMessage(Prefix + msg);
						// Removing the name makes the check one-shot, so the player must run
						// /health again for the next check.
						checking.remove(p.getName());
					} else {
						// A player target uses HitPlayerMessage; every other damageable entity
						// goes through the AlsoMessageByNoPlayers branch.
						if (e.getEntity() instanceof Player) {
							// The message is sent when either the permission flag is "true" and
							// the attacker has ShowHitMessage, a wildcard node or op, or the flag
							// is "false" and damage is positive. In addition,
							// JustWhenInSpecifiedWorld must be "false", or the attacker's own
							// world must be listed in EnabledWorlds.
							if (((HitMessageUsePermission.equalsIgnoreCase("true") && (p.hasPermission("PvPIndicator.ShowHitMessage")
									|| p.hasPermission("PvPIndicator.*") || p.isOp())) || (HitMessageUsePermission.equalsIgnoreCase("false") && e.getDamage() > 0))
									&& (getConfig().getString("JustWhenInSpecifiedWorld").equalsIgnoreCase("false")
											|| (getConfig().getString("JustWhenInSpecifiedWorld").equalsIgnoreCase("true")) && getConfig()
													.getStringList("EnabledWorlds").contains(p.getLocation().getWorld().getName()))) {
								// The predicted health and hearts from above are used here. For
								// example, a 20-health player taking 6.5 damage is reported with
								// 13.5 health and 7 hearts.
								String msg = HitPlayerMessage.replace("%player%", p.getName()).replace("%damaged%", ((Player) e.getEntity()).getName())
										.replace("%damager%", p.getName()).replace("%world%", e.getEntity().getLocation().getWorld().getName())
										.replace("%damage%", dmg + "").replace("%hearts%", hearts + "").replace("%health%", healthD + "");
								if (msg.contains("%entity%")) {
									String entityName = e.getEntity().getType().toString().toLowerCase();
									if (getConfig().getString("MobNames." + e.getEntity().getType().toString()) != null) {
										entityName = getConfig().getString("MobNames." + e.getEntity().getType().toString());
									}
									msg = msg.replace("%entity%", entityName.replace("&", "§"));
								}

								if (msg.contains("%hc%")) {

									// As in the health-check path, the percentage comes from the
									// predicted health. For example, 13.5 of 20 max health is
									// 67.5%, which selects key 30 ("&c") with the defaults.
									double percent = ((healthD) / ((Damageable) e.getEntity()).getMaxHealth()) * 100;
									String color = "&f";
									for (int i = 0; i <= 100; i++) {
										if (getConfig().getString("HealthColor." + i) != null && i <= percent) {
											color = getConfig().getString("HealthColor." + i);
										}
									}
									msg = msg.replace("%hc%", color.replace("&", "§"));
								}
								if (msg.contains("%dc%")) {
									String color = "&f";
									for (int i = 0; i < e.getDamage(); i++) {
										if (getConfig().getString("DamageColor." + i) != null) {
											color = getConfig().getString("DamageColor." + i);
										}
									}
									msg = msg.replace("%dc%", color.replace("&", "§"));
								}
								p.sendMessage(Prefix + msg);
							}
						} else {
							// Hits on non-player entities are only reported when
							// AlsoMessageByNoPlayers is "true".
							if (AlsoMessageByNoPlayers.equalsIgnoreCase("true")) {
								// Unlike the player branch, the "false" permission setting here
								// has no positive-damage requirement, so zero-damage hits on mobs
								// are also reported.
								if (((HitMessageUsePermission.equalsIgnoreCase("true") && (p.hasPermission("PvPIndicator.ShowHitMessage")
										|| p.hasPermission("PvPIndicator.*") || p.isOp())) || (HitMessageUsePermission.equalsIgnoreCase("false")))
										&& (getConfig().getString("JustWhenInSpecifiedWorld").equalsIgnoreCase("false")
												|| (getConfig().getString("JustWhenInSpecifiedWorld").equalsIgnoreCase("true")) && getConfig()
														.getStringList("EnabledWorlds").contains(p.getLocation().getWorld().getName()))) {
									// HitNonPlayerMessage has no %damaged% placeholder; the target
									// is named through %entity% or %nametag%, which are resolved
									// below.
									String msg = HitNonPlayerMessage.replace("%player%", p.getName()).replace("%damager%", p.getName())
											.replace("%world%", e.getEntity().getLocation().getWorld().getName()).replace("%damage%", dmg + "")
											.replace("%hearts%", hearts + "").replace("%health%", healthD + "");
									if (msg.contains("%nametag%")) {
										if (e.getEntity().getCustomName() != null) {
											msg = msg.replace("%nametag%", e.getEntity().getCustomName());
										} else {
											msg = msg.replace("%nametag%", "%entity%");
										}

									}
									if (msg.contains("%entity%")) {
										String entityName = e.getEntity().getType().toString().toLowerCase();
										if (getConfig().getString("MobNames." + e.getEntity().getType().toString()) != null) {
											entityName = getConfig().getString("MobNames." + e.getEntity().getType().toString());
										}
										msg = msg.replace("%entity%", entityName.replace("&", "§"));
									}

									if (msg.contains("%hc%")) {

										double percent = ((healthD) / ((Damageable) e.getEntity()).getMaxHealth()) * 100;
										String color = "&f";
										// Scans every integer key from 0 to 100, so HealthColor
										// keys that are not whole numbers in that range are never
										// used.
										for (int i = 0; i <= 100; i++) {
											if (getConfig().getString("HealthColor." + i) != null && i <= percent) {
												color = getConfig().getString("HealthColor." + i);
											}
										}
										msg = msg.replace("%hc%", color.replace("&", "§"));
									}
									if (msg.contains("%dc%")) {
										String color = "&f";
										// The loop bound is e.getDamage(), so very large damage
										// values make the loop run that many times, each time
										// reading from the config.
										for (int i = 0; i < e.getDamage(); i++) {
											if (getConfig().getString("DamageColor." + i) != null) {
												color = getConfig().getString("DamageColor." + i);
											}
										}
										msg = msg.replace("%dc%", color.replace("&", "§"));
									}
									// The prefix is prepended once, so a multi-line template only
									// shows the prefix on its first line.
									p.sendMessage(Prefix + msg);
								}
							}
						}
					}
				}
			}
		}
	}
}
