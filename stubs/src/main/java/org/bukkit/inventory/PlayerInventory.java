// Stand-in for the Minecraft server's plug-in API: what a player carries beside the hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> contents = new ArrayList<ItemStack>();

	public void addItem(ItemStack... items) { contents.addAll(Arrays.asList(items)); }

	/**
	 * The live list, which the server empties when the player dies.
	 */
	public List<ItemStack> getContents() { return contents; }
}
