// Stand-in for the Minecraft server's plug-in API: an entity with health, 20 at most.
package org.bukkit.entity;

import org.bukkit.World;

public class Damageable extends Entity {
	private double health = 20;

	public Damageable(EntityType type, World world) { super(type, world); }

	public double getHealth() { return health; }
	public void setHealth(double health) { this.health = Math.max(0, Math.min(20, health)); }
	public void damage(double amount) { setHealth(health - amount); }
}
