// Stand-in for the Minecraft server's plug-in API: a creature spawns.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, this one cannot be cancelled and has only two SpawnReason values.
 */
public class CreatureSpawnEvent extends Event {
	public enum SpawnReason { NATURAL, SPAWNER }

	private final LivingEntity entity;
	private final SpawnReason reason;

	public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
		this.entity = entity;
		this.reason = reason;
	}

	public LivingEntity getEntity() { return entity; }
	public SpawnReason getSpawnReason() { return reason; }
}
