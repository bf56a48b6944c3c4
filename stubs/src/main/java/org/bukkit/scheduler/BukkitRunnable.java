// Stand-in for the Minecraft server's plug-in API: a task run on the server's clock.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskLater(Plugin plugin, long delay) { Bukkit.getServer().runTaskLater(this, delay); }
}
