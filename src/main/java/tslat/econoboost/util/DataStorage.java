/*
 * Holds the plugin's state: instance fields are settings rebuilt by
 * ConfigurationManager.loadConfigData, and static fields are runtime state shared by the listeners
 * that outlasts config reloads.
 */
package tslat.econoboost.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DataStorage {
	//General Settings
	public boolean ignorePvp;
	public HashSet<World> ignoredWorlds;
	/**
	 * UUIDs whose next fatal hit becomes a revival; saved to and loaded from data.yml.
	 */
	public HashSet<UUID> protectedPlayers;

	//Item Protection
	public boolean protectingItems;
	public Double itemProtectionCost;	
	public HashMap<Material, Double> itemCosts;

	//Player Reviving
	public boolean revivingPlayers;
	public Double playerRevivalCost;
	public Double playerRevivalHealth;
	//Respawn Penalty
	public boolean penalizeRespawns;
	public boolean usePercentagePenalty;
	public Double respawnPenaltyCost;

	//Mob drops
	public boolean doMobDrops;
	public boolean spawnerMobDrops;
	public Double mobDropsBaseAmount;
	public Double mobDropsBaseChance;
	/**
	 * Keyed by lowercased entity type name, with "chance:amount" strings as values.
	 */
	public HashMap<String, String> mobDropsAmounts;

	//Player drops
	public boolean doPlayerDrops;
	public Double playerDropsBaseAmount;
	public Double playerDropsBaseChance;
	public HashMap<String, String> playerDrops;

	//In-game storage
	public static HashMap<String, ItemStack> commandConfirms = new HashMap<String, ItemStack>();
	public static HashMap<UUID, List<ItemStack>> protectedItems = new HashMap<UUID, List<ItemStack>>();
	/**
	 * Players whose damage is cancelled for 40 ticks after a revival.
	 */
	public static HashSet<Player> safePlayers = new HashSet<Player>();
	/**
	 * Sender to notify when a deferred reload runs; null when none is pending.
	 */
	public static CommandSender awaitingReload = null;
}
