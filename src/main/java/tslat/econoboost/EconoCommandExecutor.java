/*
 * Handles the /econoboost command: it parses the arguments into a subcommand, then either prints
 * help text, toggles the global or per-feature switches, reloads configuration, or runs a two-step
 * paid purchase. For a purchase, protect and revive check funds and record a pending entry in
 * DataStorage.commandConfirms under the player's name, and confirm later charges the player and
 * applies the effect. A timed task clears each pending entry, so confirm only works within that
 * window. Shared state lives in the DataStorage instance and its static maps, reached through the
 * Econoboost static getters.
 */
package tslat.econoboost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

import tslat.econoboost.util.DataStorage;
import tslat.econoboost.util.EconomyUtils;

public class EconoCommandExecutor implements CommandExecutor {
	
	/**
	 * Constant names are matched exactly against the typed word, and blank must stay the last
	 * constant because buildAvailableCommands trims it off by character count.
	 */
	private enum subcommand {
		enable,
		disable,
		reload,
		protect,
		revive,
		confirm,
		help,
		blank
	}
	
	/**
	 * Enum valueOf is case-sensitive, so "Enable" or any unknown word becomes blank, and blank
	 * falls through to the usage message.
	 */
	private subcommand parseSubcommand(String s) {
		try {
			return subcommand.valueOf(s);
		}
		catch (Exception e) {
			return subcommand.blank;
		}
	}

	// Lists all subcommands, cutting off the trailing "blank" entry
	private static String buildAvailableCommands(boolean compact) {
		// Non-compact trace: the loop builds "enable, ... help, blank, " and removing 9 characters
		// drops "blank, " (7) plus the ", " (2) before it, leaving "enable, ..., help".
		String res = "";
		
		if (!compact) {
			for (subcommand cmd : subcommand.values()) {
				res = res.concat(cmd.toString() + ", ");
			}
			res = res.substring(0, res.length()-9);
			return res;
		}
		
		res = "[";
		
		for (subcommand cmd : subcommand.values()) {
			res = res.concat(cmd.toString() + "|");
		}
		// Compact trace: "[enable|...|help|blank|" minus 7 characters drops "blank|" (6) and the
		// "|" before it, then "]" closes it, giving "[enable|...|help]".
		res = res.substring(0, res.length()-7).concat("]");

		return res;
	}
	
	/**
	 * Returns false only when the command name differs or when confirm is asked for in help mode;
	 * every other path sends its own message and returns true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("econoboost")) {
			subcommand sub = subcommand.blank;
			int offset = 0;

			// No arguments shows the main help. "help X" selects X with offset 1, meaning
			// "describe X" rather than run it, so "/eboost help protect" gives sub=protect,
			// offset=1. A lone "help" goes through parseSubcommand and also yields help.
			if (args.length == 0)
				sub = subcommand.help;
			else if (args[0].equalsIgnoreCase("help") && args.length > 1) {
				sub = parseSubcommand(args[1]);
				offset = 1;
			}
			else 
				sub = parseSubcommand(args[0]);
			
			final DataStorage data = Econoboost.getDataStorage();
			final EconomyUtils econ = Econoboost.getEconomyManager();
			
			switch (sub) {
			
				case enable:
					if (offset == 1) {
						sender.sendMessage(ChatColor.YELLOW + "/eboost enable [Sub-Feature] - Enable the plugin, or any of its individual features");
						sender.sendMessage(ChatColor.YELLOW + "Valid Sub Features:");
						sender.sendMessage(ChatColor.YELLOW + "protect, revive, respawn, mobdrops, playerdrops");
						return true;
					}
					else if (args.length < 2) { 
						if (Econoboost.getEnabled())
							sender.sendMessage(ChatColor.RED + "Econoboost is already enabled");
						else {
							Econoboost.setEnabledState(true);
							sender.sendMessage(ChatColor.GRAY + "Econoboost is now enabled");
						}	
						return true;
					}
					
					// The feature name is lowercased, so feature names are case-insensitive even
					// though subcommand names are not.
					switch (args[1].toLowerCase()) {
						case "protect": 
							data.protectingItems = true;
							sender.sendMessage(ChatColor.GRAY + "Item Protection is Enabled"); 
							break;
							
						case "revive":
							data.revivingPlayers = true;
							sender.sendMessage(ChatColor.GRAY + "Player Reviving is Enabled");
							break;
							
						case "respawn": 
							data.penalizeRespawns = true;
							sender.sendMessage(ChatColor.GRAY + "Respawn Penalities are Enabled"); 
							break;
							
						case "mobdrops": 
							data.doMobDrops = true;
							sender.sendMessage(ChatColor.GRAY + "Mob Cash Drops are Enabled"); 
							break;
							
						case "playerdrops": 
							data.doPlayerDrops = true; 
							sender.sendMessage(ChatColor.GRAY + "Player Cash Drops are Enabled"); 
							break;
							
						default: sender.sendMessage(ChatColor.RED + "Invalid feature, use \"/eboost help enable\" to view valid features");
					}
					
					return true;
					
				case disable: 
					if (offset == 1) {
						sender.sendMessage(ChatColor.YELLOW + "/eboost disable [Sub-Feature] - Disable the plugin, or any of its individual features");
						sender.sendMessage(ChatColor.YELLOW + "Valid Sub Features:");
						sender.sendMessage(ChatColor.YELLOW + "protect, revive, respawn, mobdrops, playerdrops");
						return true;
					}
					else if (args.length < 2) { 
						if (!Econoboost.getEnabled())
							sender.sendMessage(ChatColor.RED + "Econoboost is already disable");
						else {
							Econoboost.setEnabledState(false);
							sender.sendMessage(ChatColor.GRAY + "Econoboost is now disabled");
						}
						return true;
					}
					
					switch (args[1].toLowerCase()) {
						case "protect": 
							data.protectingItems = false;
							sender.sendMessage(ChatColor.GRAY + "Item Protection is Disabled"); 
							break;
							
						case "revive":
							data.revivingPlayers = false;
							sender.sendMessage(ChatColor.GRAY + "Player Reviving is Disabled");
							break;
							
						case "respawn": 
							data.penalizeRespawns = false;
							sender.sendMessage(ChatColor.GRAY + "Respawn Penalities are Disabled"); 
							break;
							
						case "mobdrops": 
							data.doMobDrops = false;
							sender.sendMessage(ChatColor.GRAY + "Mob Cash Drops are Disabled");
							break;
							
						case "playerdrops": 
							data.doPlayerDrops = false;
							sender.sendMessage(ChatColor.GRAY + "Player Cash Drops are Disabled"); 
							break;
							
						default: sender.sendMessage(ChatColor.RED + "Invalid feature, use \"/eboost help enable\" to view valid features");
					}
					
					return true;

				case reload:
					if (offset == 1) {
						sender.sendMessage(ChatColor.GRAY + "/eboost reload - Reload the plugin from configuration");
						return true;
					}
					
					// Reload is two-step while protected items are still pending: the first call
					// only records the sender, and a second call finds awaitingReload set and
					// reloads anyway. If no protected items remain, it reloads at once.
					if (!DataStorage.protectedItems.isEmpty() && DataStorage.awaitingReload == null) {
						sender.sendMessage(ChatColor.YELLOW + "Scheduling reload for when players have claimed all their protected items");
						sender.sendMessage(ChatColor.YELLOW + "Run this command again to force reload. Any un-respawned players will lose their protected items");
					
						DataStorage.awaitingReload = sender;
					}
					else {
						Econoboost.getConfigurationManager().reload();
						sender.sendMessage(ChatColor.GRAY + "Econoboost configuration reloaded.");
					
						DataStorage.awaitingReload = null;
					}
					
					return true;
				
				case protect: {
					// The feature switch is checked before the console check, so a disabled
					// feature reports "disabled" even to the console.
					if (data.protectingItems && Econoboost.getEnabled()) {
						if (offset == 1) {
							sender.sendMessage(ChatColor.GRAY + "/eboost protect - Protect the currently held item through death... for a price.");
							return true;
						}
					}
					else {
						sender.sendMessage(ChatColor.RED + "This feature has been disabled");
						return true;
					}
					
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.RED + "This command can't be used from the console");
						return true;
					}

					final Player pl = (Player)sender;
					ItemStack stack = pl.getItemInHand();

					// An empty hand gives an amount of 0, which ends the command before any price
					// lookup.
					if (stack.getAmount() == 0) {
						pl.sendMessage(ChatColor.YELLOW + "Your air will be protected free of charge!");
						return true;
					}
					
					// The price depends only on the material, so stack size and metadata do not
					// change the cost.
					Double itemPrice = econ.getItemPrice(stack.getType());
					
					if (econ.canAfford(pl, itemPrice)) {
						pl.sendMessage(ChatColor.GRAY + "Protecting this item will cost " + econ.format(itemPrice) + " and cannot be undone, are you sure?");
						pl.sendMessage(ChatColor.GRAY + "Type " + ChatColor.WHITE + "/eboost confirm" + ChatColor.GRAY + " to accept");
						// The stored stack is what confirm later compares against the held item.
						DataStorage.commandConfirms.put(pl.getName(), stack);
						
						// 5 * 20 = 100 server ticks, about five seconds at the standard 20 ticks
						// per second. After that the pending entry is removed and confirm does
						// nothing.
						new BukkitRunnable() {
							@Override
							public void run() {
								DataStorage.commandConfirms.remove(pl.getName());
							}
						}.runTaskLater(Econoboost.getPlugin(), 5 * 20);
					}
					else 
						pl.sendMessage(ChatColor.RED + "Insufficient funds. Protection this item will cost " + econ.format(itemPrice));
					
					return true;
				}
					
				case revive: {
					if (!(data.revivingPlayers && Econoboost.getEnabled())) {
						sender.sendMessage(ChatColor.RED + "This feature has been disabled");
						return true;
					}
					
					if (offset == 1) {
						sender.sendMessage(ChatColor.GRAY + "/eboost revive - Pay to be instantly revived with some health on next death.");
						return true;
					}
					
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.RED + "This command can't be used from the console");
						return true;
					}
					
					final Player pl = (Player) sender;
					
					// Stops a second payment while a paid revival is still unused.
					if (data.protectedPlayers.contains(pl.getUniqueId())) {
						pl.sendMessage(ChatColor.YELLOW + "You have already paid for your next revival!"); 
						return true;
					}
					
					if (econ.canAfford(pl, data.playerRevivalCost)) {
						pl.sendMessage(ChatColor.GRAY + "Revival will cost " + econ.format(data.playerRevivalCost) + " and cannot be undone, are you sure?");
						pl.sendMessage(ChatColor.GRAY + "Type " + ChatColor.WHITE + "/eboost confirm" + ChatColor.GRAY + " to accept");
						// A null value marks a pending revival; a non-null ItemStack marks a
						// pending item protection. Confirm tells the two apart this way.
						DataStorage.commandConfirms.put(pl.getName(), null);
						
						new BukkitRunnable() {
							public void run() {
								DataStorage.commandConfirms.remove(pl.getName());
							}
						}.runTaskLater(Econoboost.getPlugin(), 5 * 20);
					}
					else 
						pl.sendMessage(ChatColor.RED + "Insufficient funds. Revival costs " + econ.format(data.playerRevivalCost));
					
					return true;
				}
					
				case confirm: {
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.RED + "This command can't be used from the console");
						return true;
					}
						
					Player pl = (Player)sender;
						
					// In help mode, returning false makes Bukkit show the command's registered
					// usage text.
					if (offset == 1)
						return false;
						
					// With no pending entry (never requested, already expired, or a revival already
					// confirmed), confirm ends silently.
					if (DataStorage.commandConfirms.containsKey(pl.getName())) {
						
						if (DataStorage.commandConfirms.get(pl.getName()) == null) {
							// Funds are checked again because the balance may have changed since
							// the request, and the charge result is checked separately before the
							// revival is granted.
							if (econ.canAfford(pl, data.playerRevivalCost)) {
								if (econ.chargePlayer(pl, data.playerRevivalCost)) {
									data.protectedPlayers.add(pl.getUniqueId());
									DataStorage.commandConfirms.remove(pl.getName());
									pl.sendMessage(ChatColor.GRAY + "You will be revived on next death");
								}
								else 
									pl.sendMessage(ChatColor.RED + "Transaction Failure");
							}
							else	
								pl.sendMessage(ChatColor.RED + "Insufficient funds. Revival costs " + econ.format(data.playerRevivalCost));
						}
						else {
							ItemStack held = pl.getItemInHand();
							
							// The held item must equal the stack stored at request time, so
							// switching to another item or changing the stack makes the confirm
							// fail.
							if (held != null && held.equals(DataStorage.commandConfirms.get(pl.getName()))) {
								Double itemPrice = econ.getItemPrice(held.getType());

								if (econ.canAfford(pl, itemPrice)) {
									if (econ.chargePlayer(pl, itemPrice)) {
										// The item is read again after the charge; the new line is
										// added at the end of the lore, keeping any existing
										// lines.
										held = pl.getItemInHand();
										ItemMeta meta = held.getItemMeta();
										List<String> lore = meta.getLore();
										
										if (lore == null)
											lore = new ArrayList<String>();
										
										lore.add(lore.size(), ChatColor.translateAlternateColorCodes('&', "&4Protected on Death&r"));
										meta.setLore(lore);
										held.setItemMeta(meta);
										pl.setItemInHand(held);
										sender.sendMessage(ChatColor.GRAY + "Your item will be protected on next death");
									}
									else
										pl.sendMessage(ChatColor.RED + "Transaction Failure");
								}
								else
									pl.sendMessage(ChatColor.RED + "Insufficient funds. Protecting this item will cost " + econ.format(itemPrice));
							}
							else
								pl.sendMessage(ChatColor.RED + "The item you're holding isn't what you wanted to protect!");
						}
					}
					
					return true;
				}
					
				case help:
					// The header reports the current state of the global flag.
					sender.sendMessage(ChatColor.GRAY + "Econoboost " + Econoboost.version + " by Alex Carter (" + (Econoboost.getEnabled() ? "enabled" : "disabled") + ")");
					sender.sendMessage(ChatColor.GRAY + "Available Commands: " + ChatColor.YELLOW + buildAvailableCommands(false));
					sender.sendMessage(ChatColor.GRAY + "For help on a specific command, type: \"/eboost help [command]\"");
					return true;
					
				// Reached only for blank, meaning an unrecognised first argument.
				default: sender.sendMessage("Usage: /eboost " + buildAvailableCommands(true)); return true;
				
			}
		}
		
		// Any command name other than econoboost is left unhandled.
		return false;
	}
	
}
