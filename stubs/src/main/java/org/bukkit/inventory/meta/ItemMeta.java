// Stand-in for the Minecraft server's plug-in API: an item's lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Bukkit's ItemMeta interface, this is a class that keeps only lore, without a display name
 * or enchantments.
 */
public class ItemMeta implements Cloneable {
	private List<String> lore;

	public boolean hasLore() { return lore != null && !lore.isEmpty(); }
	public List<String> getLore() { return hasLore() ? new ArrayList<String>(lore) : null; }
	public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<String>(lore); }

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.setLore(lore);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemMeta && java.util.Objects.equals(getLore(), ((ItemMeta) o).getLore());
	}

	@Override
	public int hashCode() { return java.util.Objects.hashCode(getLore()); }
}
