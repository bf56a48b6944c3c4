// Stand-in for the Minecraft server's plug-in API: visual effects.
package org.bukkit;

public enum Effect { SMOKE }
