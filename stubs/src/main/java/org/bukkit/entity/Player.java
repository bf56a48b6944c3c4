// Stand-in for the Minecraft server's plug-in API: a player, identified as on an offline-mode
// server by a UUID made from the name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private ItemStack hand = new ItemStack(Material.AIR, 0);

	public Player(String name, World world) {
		super(EntityType.PLAYER, world);
		this.name = name;
	}

	public String getName() { return name; }
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
	public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }
	public ItemStack getItemInHand() { return hand; }
	public void setItemInHand(ItemStack item) { hand = item; }
	public PlayerInventory getInventory() { return inventory; }
}
