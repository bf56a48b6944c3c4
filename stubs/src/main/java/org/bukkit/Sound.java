// Stand-in for the Minecraft server's plug-in API: sounds.
package org.bukkit;

public enum Sound { ORB_PICKUP }
