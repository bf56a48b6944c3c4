// Stand-in for the Minecraft server's plug-in API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private List<PluginCommand> commands;
	private Logger logger;
	private boolean enabled;

	/**
	 * Called by the server's loader once the main class is created.
	 */
	public final void init(Server server, String name, File dataFolder, List<PluginCommand> commands) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.commands = commands;
		this.logger = server.createLogger("[" + name + "] ");
	}

	public Server getServer() { return server; }
	public String getName() { return name; }
	public File getDataFolder() { return dataFolder; }
	public Logger getLogger() { return logger; }
	public boolean isEnabled() { return enabled; }

	/**
	 * Found by its name or any of its aliases, as the server finds it.
	 */
	public PluginCommand getCommand(String name) {
		for (PluginCommand command : commands)
			if (command.isCalled(name))
				return command;
		return null;
	}

	/**
	 * As on the server, what onEnable or onDisable throws is logged, not passed on.
	 */
	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		logger.info((enabled ? "Enabling " : "Disabling ") + name);
		try {
			if (enabled)
				onEnable();
			else
				onDisable();
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + name, t);
		}
	}

	public void onEnable() {}
	public void onDisable() {}
}
