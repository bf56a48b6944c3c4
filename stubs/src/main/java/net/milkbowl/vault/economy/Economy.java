// Stand-in for Vault's economy API, and at once for the economy plug-in a real server runs behind
// it: balances are kept in memory, by player UUID, and a withdrawal larger than the balance is
// refused.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Economy {
	private final Map<UUID, Double> balances = new HashMap<UUID, Double>();

	public double getBalance(Player player) {
		Double balance = balances.get(player.getUniqueId());
		return balance == null ? 0 : balance;
	}

	public boolean has(Player player, String worldName, double amount) { return getBalance(player) >= amount; }

	public EconomyResponse withdrawPlayer(Player player, double amount) {
		double balance = getBalance(player);

		if (amount > balance)
			return new EconomyResponse(false);
		balances.put(player.getUniqueId(), balance - amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(Player player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		return new EconomyResponse(true);
	}

	public String format(double amount) { return String.format(Locale.US, "$%,.2f", amount); }
}
