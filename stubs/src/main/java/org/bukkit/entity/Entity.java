// Stand-in for the Minecraft server's plug-in API: a thing in a world, with metadata.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;

public class Entity {
	private final EntityType type;
	private final World world;
	private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<String, List<FixedMetadataValue>>();

	public Entity(EntityType type, World world) {
		this.type = type;
		this.world = world;
	}

	public EntityType getType() { return type; }
	public World getWorld() { return world; }
	public Location getLocation() { return new Location(world); }

	public List<FixedMetadataValue> getMetadata(String key) {
		return metadata.containsKey(key) ? metadata.get(key) : new ArrayList<FixedMetadataValue>();
	}

	public void setMetadata(String key, FixedMetadataValue value) {
		if (!metadata.containsKey(key))
			metadata.put(key, new ArrayList<FixedMetadataValue>());
		metadata.get(key).add(value);
	}

	/**
	 * The stand-in world has no fire, so there is nothing to put out.
	 */
	public void setFireTicks(int ticks) {}
}
