/*
 * Keeps the plugin's YAML files in its data folder, copying a bundled default for any missing file
 * and then loading every setting into the shared DataStorage. init runs extraction then loading,
 * while reload also saves the protected-player list between the two, because loading deletes
 * data.yml after reading it. Per-mob and per-player drop settings are packed into "chance:amount"
 * strings that EventManager splits back apart.
 */
package tslat.econoboost.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import tslat.econoboost.Econoboost;

public class ConfigurationManager {
	private static FileConfiguration config;
	private static FileConfiguration mobConfig;
	private static FileConfiguration itemConfig;
	private static FileConfiguration playerConfig;
	private static FileConfiguration dataConfig;

	private static File configFile;
	private static File mobConfigFile;
	private static File itemConfigFile;
	private static File playerConfigFile;
	private static File dataConfigFile;

	/**
	 * Resolved when the class is first loaded, so a plugin named Econoboost must already be
	 * registered by then or initialisation fails.
	 */
	private final static File serverConfigFolder = Bukkit.getServer().getPluginManager().getPlugin("Econoboost").getDataFolder();

	/**
	 * Copies each bundled resource only when its target file is absent, so edited files are never
	 * overwritten. The bundled mobs.yml becomes mobConfig.yml and items.yml becomes
	 * itemConfig.yml. An exception is printed and the remaining copies are skipped.
	 */
	private final void extractConfigs(){
		InputStream st = null; OutputStream outSt = null;
		try{
			if(!serverConfigFolder.exists()){serverConfigFolder.mkdir();}

			configFile = new File(serverConfigFolder, "config.yml");
			mobConfigFile = new File(serverConfigFolder, "mobConfig.yml");
			itemConfigFile = new File(serverConfigFolder, "itemConfig.yml");
			playerConfigFile = new File(serverConfigFolder, "players.yml");
			dataConfigFile = new File(serverConfigFolder, "data.yml");

			if(!configFile.exists()){
				st = Econoboost.class.getResourceAsStream("/config.yml");
				byte[] buff = new byte[4096];
				int readBytes;
				outSt = new FileOutputStream(configFile);
				// Copies in 4096-byte chunks until read returns no more bytes.
				while((readBytes = st.read(buff)) > 0){
					outSt.write(buff, 0, readBytes);
				}
				st.close();
				outSt.close();
			}

			if(!mobConfigFile.exists()){
				st = Econoboost.class.getResourceAsStream("/mobs.yml");
				byte[] buff = new byte[4096];
				int readBytes;
				outSt = new FileOutputStream(mobConfigFile);
				while((readBytes = st.read(buff)) > 0){
					outSt.write(buff, 0, readBytes);
				}
				st.close();
				outSt.close();
			}

			if(!itemConfigFile.exists()){
				st = Econoboost.class.getResourceAsStream("/items.yml");
				byte[] buff = new byte[4096];
				int readBytes;
				outSt = new FileOutputStream(itemConfigFile);
				while((readBytes = st.read(buff)) > 0){
					outSt.write(buff, 0, readBytes);
				}
				st.close();
				outSt.close();
			}

			if(!playerConfigFile.exists()){
				st = Econoboost.class.getResourceAsStream("/players.yml");
				byte[] buff = new byte[4096];
				int readBytes;
				outSt = new FileOutputStream(playerConfigFile);
				while((readBytes = st.read(buff)) > 0){
					outSt.write(buff, 0, readBytes);
				}
				st.close();
				outSt.close();
			}

			if(!dataConfigFile.exists()){
				st = Econoboost.class.getResourceAsStream("/data.yml");
				byte[] buff = new byte[4096];
				int readBytes;
				outSt = new FileOutputStream(dataConfigFile);
				
				while((readBytes = st.read(buff)) > 0){
					outSt.write(buff, 0, readBytes);
				}
				st.close();
				outSt.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void loadConfigData(){
		configFile = new File(serverConfigFolder, "config.yml");
		config = YamlConfiguration.loadConfiguration(configFile);
		DataStorage data = Econoboost.getDataStorage();

		// Every collection is replaced rather than cleared, so entries removed from the files
		// disappear on reload. Any exception in this block disables the plugin.
		try{
			//General settings
			data.ignoredWorlds = new HashSet<World>();

			//Item protection settings
			data.protectingItems = config.getBoolean("ItemProtection.Enabled", true);
			data.itemProtectionCost = config.getDouble("ItemProtection.BaseCost", 400);
			data.itemCosts = new HashMap<Material, Double>();

			//Player Reviving settings
			data.revivingPlayers = config.getBoolean("PlayerReviving.Enabled", true);
			data.playerRevivalCost = config.getDouble("PlayerReviving.BaseCost", 2000);
			data.playerRevivalHealth = config.getDouble("PlayerReviving.ReviveHealth", 10);

			//Respawn penalty settings
			data.penalizeRespawns = config.getBoolean("RespawnCost.Enabled", true);
			data.ignorePvp = config.getBoolean("RespawnCost.IgnorePVPDeaths", false);

			//Mob drops settings
			data.doMobDrops = config.getBoolean("MobDrops.Enabled", true);
			data.spawnerMobDrops = config.getBoolean("MobDrops.DoSpawnerDrops", false);
			data.mobDropsBaseAmount = config.getDouble("MobDrops.BaseAmount", 50);
			data.mobDropsBaseChance = config.getDouble("MobDrops.BaseDropChance", 1);
			data.mobDropsAmounts = new HashMap<String, String>();

			//Player drops settings
			data.doPlayerDrops = config.getBoolean("PlayerDrops.Enabled", true);
			data.playerDropsBaseAmount = config.getDouble("PlayerDrops.BaseAmount", 25);
			data.playerDropsBaseChance = config.getDouble("PlayerDrops.BaseDropChance", 1);
			data.playerDrops = new HashMap<String, String>();

			// Names that do not match a loaded world are skipped without a warning.
			for(String s : config.getStringList("General.DisabledWorlds")){
				World w = Bukkit.getWorld(s);

				if(w != null){
					data.ignoredWorlds.add(w);
				}
			}

			// A trailing % marks a percentage of the balance: "7.5%" sets usePercentagePenalty and
			// a cost of 7.5, while "100" is a flat cost of 100. A value that is not a number
			// throws and disables the plugin.
			String respawnCost = config.getString("RespawnCost.Cost", "7.5%");

			if(respawnCost.contains("%")){
				data.usePercentagePenalty = true;
				data.respawnPenaltyCost = Double.parseDouble(respawnCost.substring(0, respawnCost.length()-1));
			}
			else{
				data.usePercentagePenalty = false;
				data.respawnPenaltyCost = Double.parseDouble(respawnCost);
			}			

			itemConfigFile = new File(serverConfigFolder, "itemConfig.yml");
			itemConfig = YamlConfiguration.loadConfiguration(itemConfigFile);

			// Top-level keys must be Material enum names; any other key is logged and skipped
			// instead of failing the whole load.
			for(String s : itemConfig.getKeys(false)){
				try{
					data.itemCosts.put(Material.valueOf(s), itemConfig.getDouble(s + ".Cost", 400));
				}
				catch(Exception e){
					Econoboost.logWarning(s + " is not a valid material name, skipping");
				}
			}

			mobConfigFile = new File(serverConfigFolder, "mobConfig.yml");
			mobConfig = YamlConfiguration.loadConfiguration(mobConfigFile);

			for(String s : mobConfig.getKeys(false)){
				// Missing per-mob values default to chance 1 and amount 50, independent of the
				// base values in config.yml.
				data.mobDropsAmounts.put(s, buildDropsString(mobConfig.getDouble(s + ".DropChance", 1), mobConfig.getDouble(s + ".DropAmount", 50)));
			}

			playerConfigFile = new File(serverConfigFolder, "players.yml");
			playerConfig = YamlConfiguration.loadConfiguration(playerConfigFile);

			for(String s : playerConfig.getKeys(false)){
				// Keys are player names, matching the victim-name lookup in
				// EventManager.playerKill; the default amount here is 25.
				data.playerDrops.put(s, buildDropsString(playerConfig.getDouble(s + ".DropChance", 1), playerConfig.getDouble(s + ".DropAmount", 25)));
			}

			dataConfigFile = new File(serverConfigFolder, "data.yml");
			dataConfig = YamlConfiguration.loadConfiguration(dataConfigFile);

			data.protectedPlayers = new HashSet<UUID>();
			
			// Entries that are not valid UUIDs are dropped without a warning.
			for(String s : dataConfig.getStringList("ProtectedPlayers")){
				try{
					data.protectedPlayers.add(UUID.fromString(s));
				}
				catch(Exception e){}
			}
			
			dataConfigFile.delete(); //Discard the data file once it has been loaded
		}
		catch(Exception e){
			Econoboost.logSevere("Error with the Econoboost config file. Plugin shutting down.");
			Econoboost.logSevere("--");
			e.printStackTrace();
			Bukkit.getPluginManager().disablePlugin(Econoboost.getPlugin());
		}
	}	

	/**
	 * Writes the current protected-player UUIDs to data.yml, but only when at least one player is
	 * protected.
	 */
	public void save(){
		dataConfigFile = new File(serverConfigFolder, "data.yml");
		dataConfig = YamlConfiguration.loadConfiguration(dataConfigFile);
		DataStorage data = Econoboost.getDataStorage();
		
		if(!data.protectedPlayers.isEmpty()){
			ArrayList<String> players = new ArrayList<String>();
			
			for(UUID uuid : data.protectedPlayers){
				players.add(uuid.toString());
			}
			
			try {
				dataConfig.set("ProtectedPlayers", players);
				dataConfig.save(dataConfigFile);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			dataConfig.set("ProtectedPlayers", new ArrayList<String>());
		}
	}

	public void init(){
		extractConfigs();
		loadConfigData();
	}

	/**
	 * Joins the two values with a colon using Double.toString, e.g. 5.0 and 20.0 give "5.0:20.0".
	 */
	private String buildDropsString(Double chance, Double amount){
		StringBuilder builder = new StringBuilder(chance.toString());

		builder.append(":");
		builder.append(amount.toString());

		return builder.toString();
	}

	/**
	 * extractConfigs restores data.yml if loading deleted it, save writes the protected players
	 * held in memory into it, and loadConfigData reads them back. Without save, the in-memory list
	 * would be replaced by whatever the file holds.
	 */
	public void reload(){
		extractConfigs();
		save();
		loadConfigData();
	}
}
