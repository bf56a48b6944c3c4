/*
 * Turns game events into economy actions: mob and player kills may pay the killer, protected
 * players are revived instead of dying, items marked with a protection lore line are held back
 * from death drops and returned on respawn, and respawning can cost money. Settings come from the
 * DataStorage returned by Econoboost, while runtime state (safePlayers, protectedItems,
 * awaitingReload) lives in DataStorage's static fields. mobSpawn tags spawner mobs for mobKill,
 * and playerKill fills the item lists that PlayerSpawn later empties.
 */
package tslat.econoboost;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

import tslat.econoboost.util.DataStorage;
import tslat.econoboost.util.EconoMeta;
import tslat.econoboost.util.EconomyUtils;

public class EventManager implements Listener {
	@EventHandler
	public void mobKill(EntityDeathEvent e){
		DataStorage data = Econoboost.getDataStorage();

		if(Econoboost.getEnabled() && data.doMobDrops){
			Player pl = e.getEntity().getKiller();

			if(pl == null){return;}
			if(data.ignoredWorlds.contains(pl.getWorld())){return;}
			// Spawner mobs carry the SpawnerMob metadata set in mobSpawn; killing them pays
			// nothing unless spawnerMobDrops is on.
			if(!data.spawnerMobDrops && !e.getEntity().getMetadata("SpawnerMob").isEmpty()){return;}

			// Builds the mobConfig.yml key: the entity type name lowercased with any "entity" or
			// "craft" text removed, so ZOMBIE becomes "zombie".
			String entity = e.getEntityType().toString().toLowerCase().replace("entity", "").replace("craft", "");
			String dropString = data.mobDropsAmounts.get(entity);
			Double chance = data.mobDropsBaseChance;
			Double amount = data.mobDropsBaseAmount;

			// Per-mob entries are "chance:amount" strings built by
			// ConfigurationManager.buildDropsString, so "5.0:20.0" gives chance 5 and amount 20;
			// mobs without an entry use the base values.
			if(dropString != null){
				chance = Double.parseDouble(dropString.split(":")[0]);
				amount = Double.parseDouble(dropString.split(":")[1]);
			}

			EconomyUtils econ = Econoboost.getEconomyManager();
			// nextInt(100) gives 0..99 and the test is <, so the chance is a percent: 0 never pays
			// and 100 always does.
			if(new Random().nextInt(100) < chance){
				if(econ.payPlayer(pl, amount)){
					pl.sendMessage(ChatColor.GREEN + econ.format(amount) + " was dropped!");
				}
			}
		}
	}

	/**
	 * Runs at HIGHEST priority and skips events already cancelled, so it acts on the damage other
	 * listeners have settled on.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void playerDeath(EntityDamageEvent e){
		if(e.getEntity() instanceof Player && !e.isCancelled()){
			DataStorage data = Econoboost.getDataStorage();

			if(!Econoboost.getEnabled() || !data.revivingPlayers){return;}

			Player pl = (Player)e.getEntity();

			// Recently revived players take no damage; this check comes before the ignored-world
			// test, so it applies in every world.
			if(DataStorage.safePlayers.contains(pl)){
				e.setCancelled(true);
			}

			if(data.ignoredWorlds.contains(pl.getWorld())){return;}

			// A hit counts as fatal when it would leave under 1 health, e.g. 4 health and 5 damage
			// gives -1. Revival removes the player's protection, so only one such hit is absorbed.
			if(pl.getHealth()-e.getDamage() < 1 && data.revivingPlayers && data.protectedPlayers.contains(pl.getUniqueId())){
				e.setCancelled(true);
				pl.damage(0);
				pl.setHealth(data.playerRevivalHealth);
				pl.setFireTicks(0);
				pl.removePotionEffect(PotionEffectType.WITHER);

				Location loc = pl.getLocation();

				pl.getWorld().playEffect(loc, Effect.SMOKE, 2003);
				pl.getWorld().playEffect(loc, Effect.SMOKE, 2003);
				pl.getWorld().playEffect(loc, Effect.SMOKE, 2003);
				pl.getWorld().playSound(loc, Sound.ORB_PICKUP, 1, 1);
				pl.sendMessage(ChatColor.GREEN + "You have been revived!");

				data.protectedPlayers.remove(pl.getUniqueId());
				// Short immunity so further hits right after the revival cannot kill the player;
				// the task clears it after 40 ticks.
				DataStorage.safePlayers.add(pl);

				new BukkitRunnable(){  
					@Override
					public void run() {
						DataStorage.safePlayers.remove(pl);
					}
				}.runTaskLater(Econoboost.getPlugin(), 40);
			}
		}
	}

	@EventHandler
	public void playerKill(PlayerDeathEvent e){
		if(!Econoboost.getEnabled()){return;}

		Player pl = e.getEntity();
		DataStorage data = Econoboost.getDataStorage();

		if(data.ignoredWorlds.contains(pl.getWorld())){return;}

		Player killer = pl.getKiller();
		// Drop settings are looked up by the victim's name in players.yml, in the same
		// "chance:amount" format as mob drops.
		if(killer != null && data.doPlayerDrops){
			String dropString = data.playerDrops.get(pl.getName());
			Double chance = data.playerDropsBaseChance;
			Double amount = data.playerDropsBaseAmount;

			if(dropString != null){
				chance = Double.parseDouble(dropString.split(":")[0]);
				amount = Double.parseDouble(dropString.split(":")[1]);
			}

			EconomyUtils econ = Econoboost.getEconomyManager();

			if(new Random().nextInt(100) < chance){
				if(econ.payPlayer(killer, amount)){
					killer.sendMessage(ChatColor.GREEN + econ.format(amount) + " was dropped!");
				}
			}
		}

		if(!data.protectingItems){return;}
			
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();

		List<ItemStack> protectedDrops = new ArrayList<ItemStack>();

		for(ItemStack stack : e.getDrops()){
			// A stack is protected by a lore line, either the coloured marker or the plain text;
			// the scan stops at the first match.
			if(stack.hasItemMeta() && stack.getItemMeta().hasLore()){
				int count = 0;

				for(String line : stack.getItemMeta().getLore()){
					if(line.equals(ChatColor.translateAlternateColorCodes('&', "&4Protected on Death&r")) || line.equals("Protected on Death")){
						protectedDrops.add(stack);

						ItemMeta meta = stack.getItemMeta();
						List<String> lore = meta.getLore();

						// count is the index of the matching line, e.g. lore ["Sharp", marker]
						// removes index 1. Removing the marker means one death uses up the
						// protection.
						lore.remove(count);
						meta.setLore(lore);
						stack.setItemMeta(meta);
						items.add(stack);

						break;
					}

					count++;
				}
			}
		}

		// Drops are removed only after the scan, so the drop list is not changed while it is being
		// iterated.
		for(int num=0;num<protectedDrops.size();num++){
			e.getDrops().remove(protectedDrops.get(num));
		}

		// Keyed by the player's UUID and read back in PlayerSpawn; a second death before
		// respawning replaces the earlier list.
		DataStorage.protectedItems.put(e.getEntity().getUniqueId(), items);
	}

	@EventHandler
	public void mobSpawn(CreatureSpawnEvent e){
		if(!Econoboost.getEnabled()){return;}

		if(e.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.SPAWNER)){
			e.getEntity().setMetadata("SpawnerMob", new EconoMeta(Econoboost.getPlugin(), true));
		}
	}

	/**
	 * Held items are returned before the enabled and world checks, so they come back even when the
	 * plugin is disabled or the world is ignored.
	 */
	@EventHandler
	public void PlayerSpawn(PlayerRespawnEvent e){
		Player pl = e.getPlayer();

		if(DataStorage.protectedItems.containsKey(pl.getUniqueId())){
			for(ItemStack i : DataStorage.protectedItems.get(pl.getUniqueId())){
				pl.getInventory().addItem(i);
			}
			DataStorage.protectedItems.remove(pl.getUniqueId());

			// A pending reload waits until no player has items held back, then runs one tick later
			// and notifies the sender who asked for it.
			if(DataStorage.protectedItems.isEmpty() && DataStorage.awaitingReload != null){
				new BukkitRunnable(){
					@Override
					public void run(){
						Econoboost.getConfigurationManager().reload();
						DataStorage.awaitingReload.sendMessage(ChatColor.GRAY + "Econoboost configuration reloaded.");
						DataStorage.awaitingReload = null;
					}
				}.runTaskLater(Econoboost.getPlugin(), 1);
			}
		}

		DataStorage data = Econoboost.getDataStorage();

		if(!Econoboost.getEnabled() || !data.penalizeRespawns){return;}
		if(data.ignorePvp && pl.getKiller() != null){return;}
		if(data.ignoredWorlds.contains(pl.getWorld())){return;}

		EconomyUtils econ = Econoboost.getEconomyManager();
		Double preBalance = econ.getPlayerBalance(pl);
		// A percentage cost is taken from the current balance: 7.5 with a balance of 200 charges
		// 15. Otherwise the cost is a flat amount.
		Double charge = data.usePercentagePenalty ? (preBalance * (data.respawnPenaltyCost/100)) : data.respawnPenaltyCost;

		econ.chargePlayer(pl, charge);

		pl.sendMessage(ChatColor.RED + "Respawn cost: " + econ.format(charge));
	}
}
