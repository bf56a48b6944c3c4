// Stand-in for the Minecraft server's plug-in API: a world. With no renderer or speaker here,
// effects and sounds are written to the server log.
package org.bukkit;

public class World {
	private final String name;

	public World(String name) { this.name = name; }

	public String getName() { return name; }

	public void playEffect(Location location, Effect effect, int data) {
		Bukkit.getServer().print("[" + name + "] effect " + effect + " (" + data + ")");
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print("[" + name + "] sound " + sound);
	}
}
