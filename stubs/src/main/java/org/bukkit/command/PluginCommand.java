// Stand-in for the Minecraft server's plug-in API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final List<String> aliases;
	private final JavaPlugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, List<String> aliases, JavaPlugin owner) {
		super(name, usage);
		this.aliases = aliases;
		this.owner = owner;
	}

	public boolean isCalled(String label) { return getName().equalsIgnoreCase(label) || aliases.contains(label.toLowerCase()); }

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }

	/**
	 * As the server does: a disabled plug-in runs nothing, and an executor that returns false
	 * gets the usage line sent to the sender with "<command>" replaced by the label typed.
	 */
	public void execute(CommandSender sender, String label, String[] args) {
		if (!owner.isEnabled())
			sender.sendMessage("Cannot execute command '" + label + "': plugin " + owner.getName() + " is disabled");
		else if (!executor.onCommand(sender, this, label, args))
			sender.sendMessage(getUsage().replace("<command>", label));
	}
}
