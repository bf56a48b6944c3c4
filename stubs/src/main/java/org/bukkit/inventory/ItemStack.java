// Stand-in for the Minecraft server's plug-in API: a stack of items, equal by type, amount and meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike Bukkit's, the type and amount are fixed once constructed, and the item meta holds only
 * lore.
 */
public class ItemStack {
	private final Material type;
	private final int amount;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public boolean hasItemMeta() { return meta.hasLore(); }
	public ItemMeta getItemMeta() { return meta.clone(); }
	public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemStack))
			return false;
		ItemStack other = (ItemStack) o;
		return type == other.type && amount == other.amount && meta.equals(other.meta);
	}

	@Override
	public int hashCode() { return Objects.hash(type, amount, meta); }

	@Override
	public String toString() { return type + " x" + amount + (hasItemMeta() ? " " + meta.getLore() : ""); }
}
