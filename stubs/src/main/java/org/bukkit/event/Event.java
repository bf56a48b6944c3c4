// Stand-in for the Minecraft server's plug-in API: what the server hands to listeners.
package org.bukkit.event;

public abstract class Event {}
