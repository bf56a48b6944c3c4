// Stand-in for the Minecraft server's plug-in API: a creature, which knows the player who killed it.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Damageable {
	private Player killer;

	public LivingEntity(EntityType type, World world) { super(type, world); }

	public Player getKiller() { return killer; }
	public void setKiller(Player killer) { this.killer = killer; }

	/**
	 * The stand-in world gives no potion effects, so there is nothing to take off.
	 */
	public void removePotionEffect(PotionEffectType type) {}
}
