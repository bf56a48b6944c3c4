// Stand-in for the Minecraft server's plug-in API: loads a YAML settings file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/**
	 * A missing or empty file loads as an empty configuration.
	 */
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();

		if (file.exists()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				Object loaded = new Yaml().load(in);

				if (loaded instanceof Map)
					config.root = (Map<String, Object>) loaded;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
