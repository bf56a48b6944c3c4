/*
 * Wraps a Vault Economy that the listeners use for balances, payments and formatting, and prices
 * item protection per material.
 */
package tslat.econoboost.util;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import tslat.econoboost.Econoboost;

public class EconomyUtils {
	/**
	 * Must be assigned before any method below is called, since each one uses it.
	 */
	public Economy economy = null;

	/**
	 * Returns the itemConfig.yml price for the material, or the base itemProtectionCost when none
	 * is set.
	 */
	public Double getItemPrice(Material mat){
		DataStorage data = Econoboost.getDataStorage();
		Double price = data.itemProtectionCost;

		if(data.itemCosts.containsKey(mat)){
			price = data.itemCosts.get(mat);
		}

		return price;
	}

	public boolean canAfford(Player pl, Double amount){
		return economy.has(pl, pl.getWorld().getName(), amount);
	}

	public boolean chargePlayer(Player pl, Double amount){
		return economy.withdrawPlayer(pl, amount).transactionSuccess();
	}

	public boolean payPlayer(Player pl, Double amount){
		return economy.depositPlayer(pl, amount).transactionSuccess();
	}

	public Double getPlayerBalance(Player pl){
		return economy.getBalance(pl);
	}

	public String format(Double amount){
		return economy.format(amount);
	}
}
