// Stand-in for the Minecraft server's plug-in API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();
}
