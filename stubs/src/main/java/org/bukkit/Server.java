// Stand-in for the Minecraft server, which is a host program not rebuilt here: it creates the
// worlds, registers an in-memory economy, loads the plug-in jars in plugins/ as the real server
// does, and turns console lines into the host's actions (players joining, typing commands,
// fighting, dying and respawning, time passing). Colour codes are stripped from all it prints.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Economy economy = new Economy();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private long tick;
	private final CommandSender console = new CommandSender() {
		public String getName() { return "CONSOLE"; }
		public void sendMessage(String message) { print("[console] " + message); }
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		// Only these two worlds ever exist here, whereas a real server creates the worlds named in
		// its own settings.
		worlds.put("world", new World("world"));
		worlds.put("world_nether", new World("world_nether"));
		servicesManager.register(Economy.class, economy);
	}

	/**
	 * Runs the server in the folder named by the first argument (else the current one), reading
	 * console lines until "stop" or the end of input.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));

		server.start();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); )
			server.run(line);
		server.stop();
	}

	public void start() throws Exception { pluginManager.loadPlugins(this, new File(folder, "plugins")); }

	public void stop() {
		for (JavaPlugin plugin : pluginManager.getPlugins())
			pluginManager.disablePlugin(plugin);
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public ServicesManager getServicesManager() { return servicesManager; }
	public World getWorld(String name) { return worlds.get(name); }

	public void print(String line) { out.println(line.replaceAll(ChatColor.COLOR_CHAR + ".", "")); }

	public Logger createLogger(final String prefix) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + prefix + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}
			public void flush() {}
			public void close() {}
		});
		return logger;
	}

	/**
	 * Ticks pass only when a wait line advances them, unlike a real server, which runs about
	 * twenty ticks a second on its own; so a task here waits for wait lines, however much real
	 * time passes.
	 */
	public void runTaskLater(Runnable task, long delay) {
		long due = tick + Math.max(1, delay);

		if (!tasks.containsKey(due))
			tasks.put(due, new ArrayList<Runnable>());
		tasks.get(due).add(task);
	}

	/**
	 * Carries out one console line; a line that can't be carried out is answered, not fatal.
	 */
	public void run(String line) {
		String[] words = line.trim().split("\\s+");

		try {
			switch (words[0]) {
				case "join": players.put(words[1], new Player(words[1], worlds.get(words.length > 2 ? words[2] : "world"))); break;
				case "money": economy.depositPlayer(player(words[1]), Double.parseDouble(words[2])); break;
				case "hold": hold(player(words[1]), new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1)); break;
				case "as": command(player(words[1]), Arrays.copyOfRange(words, 2, words.length)); break;
				case "kill": kill(player(words[1]), EntityType.valueOf(words[2].toUpperCase()), words.length > 3 && words[3].equals("spawner")); break;
				case "damage": damage(player(words[1]), Double.parseDouble(words[2]), words.length > 3 ? player(words[3]) : null); break;
				case "respawn": player(words[1]).setHealth(20); pluginManager.callEvent(new PlayerRespawnEvent(player(words[1]))); break;
				case "wait": advance(Long.parseLong(words[1])); break;
				case "look": look(player(words[1])); break;
				default: command(console, words);
			}
		}
		catch (RuntimeException e) {
			print("Can't do '" + line + "': " + e);
		}
	}

	private Player player(String name) {
		if (!players.containsKey(name))
			throw new IllegalArgumentException(name + " has not joined");
		return players.get(name);
	}

	/**
	 * As when switching to another slot, what was in the hand stays in the inventory.
	 */
	private void hold(Player player, ItemStack stack) {
		if (player.getItemInHand().getAmount() > 0)
			player.getInventory().addItem(player.getItemInHand());
		player.setItemInHand(stack);
	}

	private void command(CommandSender sender, String[] words) {
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];

		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			PluginCommand command = plugin.getCommand(label);

			if (command != null) {
				command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
	}

	private void kill(Player killer, EntityType type, boolean fromSpawner) {
		LivingEntity creature = new LivingEntity(type, killer.getWorld());

		pluginManager.callEvent(new CreatureSpawnEvent(creature, fromSpawner ? CreatureSpawnEvent.SpawnReason.SPAWNER : CreatureSpawnEvent.SpawnReason.NATURAL));
		creature.setKiller(killer);
		pluginManager.callEvent(new EntityDeathEvent(creature, new ArrayList<ItemStack>()));
	}

	/**
	 * Unless a listener cancels the hit, the damage is applied; at 0 health the player dies, with
	 * the hand and inventory as drops, and what is left in the drops is lost.
	 */
	private void damage(Player victim, double amount, Player killer) {
		EntityDamageEvent event = new EntityDamageEvent(victim, amount);

		pluginManager.callEvent(event);
		if (event.isCancelled())
			return;
		// The typed amount is applied rather than the event's damage, so a listener that changes
		// the damage has no effect here, unlike on a real server.
		victim.damage(amount);
		if (victim.getHealth() > 0)
			return;

		List<ItemStack> drops = new ArrayList<ItemStack>(victim.getInventory().getContents());

		if (victim.getItemInHand().getAmount() > 0)
			drops.add(0, victim.getItemInHand());
		// Hand and inventory are emptied before PlayerDeathEvent is called, so listeners see them
		// empty; a real server clears them only after the event.
		victim.setItemInHand(new ItemStack(Material.AIR, 0));
		victim.getInventory().getContents().clear();
		victim.setKiller(killer);
		pluginManager.callEvent(new PlayerDeathEvent(victim, drops));
		print(victim.getName() + " died" + (killer == null ? "" : ", killed by " + killer.getName()) + "; dropped " + drops);
	}

	private void advance(long ticks) {
		for (long end = tick + ticks; tick < end; ) {
			List<Runnable> due = tasks.remove(++tick);

			if (due != null)
				for (Runnable task : due)
					task.run();
		}
	}

	private void look(Player player) {
		print(player.getName() + ": balance " + economy.format(economy.getBalance(player)) + ", health " + player.getHealth()
				+ ", world " + player.getWorld().getName() + ", hand " + player.getItemInHand() + ", inventory " + player.getInventory().getContents());
	}
}
