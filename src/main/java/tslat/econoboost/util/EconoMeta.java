package tslat.econoboost.util;

import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * The metadata value that EventManager.mobSpawn sets under "SpawnerMob" on creatures from a mob
 * spawner.
 */
public class EconoMeta extends FixedMetadataValue {
	public EconoMeta(Plugin owningPlugin, Object value) {
		super(owningPlugin, value);
	}
}
