// Stand-in for the Minecraft server's plug-in API: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {}
