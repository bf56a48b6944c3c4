/*
 * Serves as the plugin's entry point and a static registry. On enable it creates the single
 * DataStorage, ConfigurationManager and EconomyUtils instances, initialises configuration,
 * registers the event listener and the command executor, and attaches a Vault economy provider if
 * one is registered. Other classes reach these objects and the global enabled flag through the
 * static getters, which only hold values after onEnable has run. On disable it saves
 * configuration.
 */
package tslat.econoboost;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import tslat.econoboost.util.ConfigurationManager;
import tslat.econoboost.util.DataStorage;
import tslat.econoboost.util.EconomyUtils;

public class Econoboost extends JavaPlugin{
	protected final static String version = "V2.2";
	private static Logger logger;
	private static Plugin plugin;
	/**
	 * Starts true on every load and is changed only through setEnabledState; nothing here saves
	 * it.
	 */
	private static boolean enabled = true;
	
	private static DataStorage data;
	private static ConfigurationManager configManager;
	private static EconomyUtils econManager;
	
	
	public void onEnable() {
		logger = this.getLogger();
		plugin = this.getServer().getPluginManager().getPlugin("Econoboost");
		
		data = new DataStorage();
		configManager = new ConfigurationManager();
		econManager = new EconomyUtils();
		
		// Configuration is initialised after all three managers exist and before the listener and
		// executor are registered, so they start with loaded settings.
		configManager.init();
		getServer().getPluginManager().registerEvents(new EventManager(), this);
		getCommand("econoboost").setExecutor(new EconoCommandExecutor());
		
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        
		// If no economy provider is registered, the economy field is left unset.
		if (economyProvider != null) 
            econManager.economy = economyProvider.getProvider();
	}
	
	public void onDisable() {
    	configManager.save();
	}
	
	public static DataStorage getDataStorage() { return data; }
	public static EconomyUtils getEconomyManager() { return econManager; }
	public static ConfigurationManager getConfigurationManager() { return configManager; }
	public static Plugin getPlugin() { return plugin; }
	public static boolean getEnabled() { return enabled; }
	public static void setEnabledState(boolean state) { enabled = state; }

	/**
	 * The logger is assigned only in onEnable, so these helpers need the plugin to be enabled
	 * first.
	 */
	public static void logSevere(String msg) { logger.severe(msg); }
	public static void logWarning(String msg) { logger.warning(msg); }
	public static void logInfo(String msg) { logger.info(msg); }
}
