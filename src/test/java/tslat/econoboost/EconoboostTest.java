/*
 * Runs the built plug-in jar end to end in a Server on a fresh temporary folder, feeding it
 * console lines through run and checking the printed text with assertSaid. The out buffer is
 * shared by the server and the helpers, and run empties it after each batch, so each check sees
 * only what its own lines printed. start must come before run. A test that calls stop and then
 * start again on the same folder sees the files the earlier run wrote, which is how restarts and
 * edited settings files are tested.
 */
package tslat.econoboost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs the packaged plug-in jar in the stand-in server, as the host loads it, on a folder
 * of its own, and drives it with console lines.
 */
class EconoboostTest {
	/**
	 * JUnit gives each test a new empty folder, so settings files and data.yml never carry over
	 * from one test to another.
	 */
	@TempDir
	Path dir;
	/**
	 * Collects everything the server prints; start wraps it in an auto-flushing PrintStream, and
	 * run reads it and then empties it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Puts a settings file in plugins/Econoboost, in place of the bundled default. */
	private void write(String file, String yaml) throws Exception {
		// write may run before start, when the folder does not exist yet; the tests that do this
		// rely on the plug-in keeping such a file rather than replacing it with its default.
		Files.createDirectories(dir.resolve("plugins/Econoboost"));
		Files.write(dir.resolve("plugins/Econoboost/" + file), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private void start() throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		// The jar must already be built under target, relative to the working folder;
		// REPLACE_EXISTING lets a test call start a second time on the same folder.
		Files.copy(Paths.get("target/econoboost-2.2.jar"), dir.resolve("plugins/econoboost.jar"), StandardCopyOption.REPLACE_EXISTING);
		// A new Server is built on every start, so a restart sees only what the earlier one left
		// on disk.
		server = new Server(dir.toFile(), new PrintStream(out, true));
		server.start();
	}

	/** Runs console lines; returns all the server printed since the last call. */
	private String run(String... lines) {
		for (String line : lines)
			server.run(line);
		String said = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// Without the reset, each call would return the output of earlier calls as well; run()
		// with no lines just drains the buffer.
		out.reset();
		return said;
	}

	/**
	 * Only substrings are checked, in any order; the failure message shows the whole output.
	 */
	private static void assertSaid(String said, String... expected) {
		for (String text : expected)
			assertTrue(said.contains(text), "expected \"" + text + "\" in:\n" + said);
	}

	@Test
	void startCopiesDefaultsAndEditedFilesTakeEffectAtNextStart() throws Exception {
		start();
		for (String file : new String[] { "config.yml", "mobConfig.yml", "itemConfig.yml", "players.yml" })
			assertTrue(Files.exists(dir.resolve("plugins/Econoboost/" + file)), file);
		// data.yml is not created at start; it appears only once a revival has been paid for.
		assertFalse(Files.exists(dir.resolve("plugins/Econoboost/data.yml")));
		assertSaid(run("join A", "money A 5000", "hold A DIAMOND_SWORD", "as A /eboost protect"), "will cost $1,000.00");

		server.stop();
		// RUBY is no Material here, so the plug-in warns and skips it but still reads
		// DIAMOND_SWORD at 70, replacing the default cost of 1,000.
		write("itemConfig.yml", "RUBY:\n  Cost: 5\nDIAMOND_SWORD:\n  Cost: 70\n");
		start();
		assertSaid(run("join A", "money A 5000", "hold A DIAMOND_SWORD", "as A /eboost protect"),
				"RUBY is not a valid material name, skipping", "will cost $70.00");
	}

	@Test
	void paidRevivalsOutliveARestartAndBadEntriesAreSkipped() throws Exception {
		start();
		run("join A", "money A 5000", "as A /eboost revive", "as A /eboost confirm");
		server.stop();
		Path data = dir.resolve("plugins/Econoboost/data.yml");
		// Appends an entry that is not a UUID to the saved list; the valid entry must still load.
		Files.write(data, (new String(Files.readAllBytes(data), StandardCharsets.UTF_8) + "- not-a-uuid\n").getBytes(StandardCharsets.UTF_8));

		start();
		assertSaid(run("join A", "money A 5000", "as A /eboost revive"), "You have already paid for your next revival!");
		// The plug-in is expected to delete data.yml once it has read it.
		assertFalse(Files.exists(data));
	}

	@Test
	void helpListsCommandsAndDescribesOne() throws Exception {
		start();
		// Drains the start-up output, so said holds only the help text.
		run();
		String said = run("/eboost");
		assertSaid(said, "Econoboost V2.2 by Alex Carter (enabled)", "Available Commands: enable, disable, reload, protect, revive, confirm, help");
		assertEquals(said, run("/eboost help"));
		assertSaid(run("/eboost help disable"), "/eboost disable [Sub-Feature] - Disable the plugin");
		// Exact match: joining prints nothing, and a player asking for help on confirm gets just
		// this one usage line.
		assertEquals("[A] /eboost [enable|disable|reload|protect|revive|confirm|help] [feature|command]\n", run("join A", "as A /eboost help confirm"));
		// The econoboost label reaches the same command, and an unknown subcommand gets the usage
		// line.
		assertSaid(run("/econoboost frobnicate"), "Usage: /eboost [enable|disable|reload|protect|revive|confirm|help]");
	}

	@Test
	void helpOfACommandRunsNothing() throws Exception {
		start();
		// The confirms that follow help lines have nothing pending, so the balance stays at
		// $5,000.00 and nothing is protected or revived.
		String said = run("/eboost help reload", "join A", "money A 5000", "hold A BOW", "as A /eboost help protect", "as A /eboost confirm",
				"as A /eboost help revive", "as A /eboost confirm", "look A");
		assertSaid(said, "/eboost reload - Reload", "/eboost protect - Protect", "/eboost revive - Pay", "balance $5,000.00, health 20.0, world world, hand BOW x1,");
		assertFalse(said.contains("reloaded") || said.contains("cost"), said);
	}

	@Test
	void globalSwitchStopsEveryFeature() throws Exception {
		write("mobConfig.yml", "zombie:\n  DropChance: 100\n  DropAmount: 10\n");
		start();
		// The second disable must report that the plug-in is already disabled rather than toggle
		// it back on.
		assertSaid(run("/eboost enable", "/eboost disable", "/eboost disable"), "Econoboost is already enabled", "Econoboost is now disabled", "Econoboost is already disable");
		String said = run("join A", "hold A BOW", "kill A zombie", "as A /eboost protect", "look A", "/eboost help");
		assertSaid(said, "This feature has been disabled", "balance $0.00", "(disabled)");
		// With DropChance 100 the first kill after re-enabling always pays the $10.00 from
		// mobConfig.yml.
		assertSaid(run("/eboost enable", "kill A zombie"), "Econoboost is now enabled", "[A] $10.00 was dropped!");
	}

	@Test
	void featureSwitchesTakeLowerCasedNamesButExactSubcommands() throws Exception {
		write("mobConfig.yml", "zombie:\n  DropChance: 100\n  DropAmount: 10\n");
		start();
		// The feature name is matched after lower-casing, but "Enable" with a capital letter is no
		// subcommand and gets the usage line.
		String said = run("join A", "/eboost disable MobDrops", "kill A zombie", "/eboost Enable mobdrops");
		assertSaid(said, "Mob Cash Drops are Disabled", "Usage: /eboost");
		assertFalse(said.contains("dropped"), said);
		assertSaid(run("/eboost enable mobdrops", "kill A zombie"), "Mob Cash Drops are Enabled", "$10.00 was dropped!");
		assertSaid(run("/eboost disable revive", "as A /eboost revive"), "Player Reviving is Disabled", "This feature has been disabled");
		assertSaid(run("/eboost enable flying"), "Invalid feature");
	}

	@Test
	void reloadWaitsForProtectedItemsUnlessForced() throws Exception {
		start();
		// Written after start, so the cost of 70 takes effect only through the reload; with no
		// protected items pending, the reload runs at once.
		write("itemConfig.yml", "BOW:\n  Cost: 70\n");
		assertSaid(run("join A", "money A 5000", "hold A BOW", "/eboost reload", "as A /eboost protect", "as A /eboost confirm"),
				"Econoboost configuration reloaded.", "will cost $70.00");

		// 25 exceeds the 20 health cap, so A dies with a protected bow still waiting for respawn,
		// and the next reload is deferred.
		run("damage A 25");
		assertSaid(run("/eboost reload"), "Scheduling reload");
		assertFalse(run("respawn A").contains("reloaded"));
		// The deferred reload runs one tick after the respawn, not during it.
		assertSaid(run("wait 1"), "[console] Econoboost configuration reloaded.");

		run("damage A 25");
		// While protected items are pending, the first reload only warns, and a second reload
		// forces it.
		assertSaid(run("/eboost reload", "/eboost reload"), "Run this command again to force reload", "[console] Econoboost configuration reloaded.");
	}

	@Test
	void protectChargesAndMarksTheItem() throws Exception {
		start();
		// 1,500 minus the default 1,000 for a diamond sword leaves 500; a confirm 99 ticks after
		// the request still counts.
		String said = run("join A", "money A 1500", "hold A DIAMOND_SWORD", "as A /eboost protect", "wait 99", "as A /eboost confirm", "look A");
		assertSaid(said, "Your item will be protected on next death", "balance $500.00, health 20.0, world world, hand DIAMOND_SWORD x1 [Protected on Death]");
	}

	@Test
	void protectRefusals() throws Exception {
		// DIRT has no itemConfig.yml entry, so it costs the BaseCost of 100.
		write("config.yml", "ItemProtection:\n  BaseCost: 100\n");
		start();
		assertSaid(run("/eboost protect"), "This command can't be used from the console");
		assertSaid(run("join A", "as A /eboost protect"), "Your air will be protected free of charge!");
		assertSaid(run("hold A DIRT", "as A /eboost protect"), "Insufficient funds. Protection this item will cost $100.00");
		assertSaid(run("money A 500", "as A /eboost protect", "hold A DIAMOND", "as A /eboost confirm"), "The item you're holding isn't what you wanted to protect!");
		// After 100 ticks the request has lapsed, so the confirm charges nothing and the item
		// stays unmarked.
		String said = run("hold A DIRT", "as A /eboost protect", "wait 100", "as A /eboost confirm", "look A");
		assertSaid(said, "balance $500.00", "hand DIRT x1,");
		assertFalse(said.contains("protected on next death"), said);
	}

	@Test
	void reviveIsBoughtOnce() throws Exception {
		start();
		// 4,500 minus 2,000 is 2,500; the second confirm must not charge again.
		String said = run("join A", "money A 4500", "as A /eboost revive", "as A /eboost confirm", "as A /eboost confirm", "as A /eboost revive", "look A");
		assertSaid(said, "Revival will cost $2,000.00", "You will be revived on next death", "You have already paid for your next revival!", "balance $2,500.00");
		assertSaid(run("join B", "money B 1999", "as B /eboost revive"), "Insufficient funds. Revival costs $2,000.00");
	}

	@Test
	void mobKillsPayByMobConfigOrBaseAndSpawnerMobsOnlyWhenAllowed() throws Exception {
		write("mobConfig.yml", "zombie:\n  DropChance: 100\n  DropAmount: 20\nskeleton:\n  DropChance: 0\n  DropAmount: 20\n");
		write("config.yml", "MobDrops:\n  BaseAmount: 7\n  BaseDropChance: 100\n");
		start();
		// The zombie pays its own 20, the unlisted creeper pays the base 7, and the spawner zombie
		// pays nothing by default: 20 + 7 = 27.
		assertSaid(run("join A", "kill A zombie", "kill A creeper", "kill A zombie spawner", "look A"), "$20.00 was dropped!", "$7.00 was dropped!", "balance $27.00");
		// A DropChance of 0 must never pay, even over a thousand kills.
		for (int i = 0; i < 1000; i++)
			run("kill A skeleton");
		assertSaid(run("look A"), "balance $27.00");

		write("config.yml", "MobDrops:\n  DoSpawnerDrops: true\n");
		// With spawner drops allowed, the spawner zombie pays its 20, so 27 + 20 = 47.
		assertSaid(run("/eboost reload", "kill A zombie spawner", "look A"), "balance $47.00");
	}

	@Test
	void playerKillsPayTheKillerByPlayersFileOrBase() throws Exception {
		write("players.yml", "B:\n  DropChance: 100\n  DropAmount: 60\n");
		write("config.yml", "MobDrops:\n  Enabled: false\nPlayerDrops:\n  BaseAmount: 5\n  BaseDropChance: 100\n");
		start();
		// B is listed at 60 and C is not, so C pays the base 5; A ends with 65 and mob drops stay
		// off.
		assertSaid(run("join A", "join B", "join C", "damage B 20 A", "damage C 20 A", "look A"), "[A] $60.00 was dropped!", "[A] $5.00 was dropped!", "balance $65.00");
	}

	@Test
	void paidRevivalSavesFromOneLethalHit() throws Exception {
		start();
		String said = run("join A", "money A 2000", "as A /eboost revive", "as A /eboost confirm", "damage A 25", "look A");
		// The lethal hit is cancelled and health is left at 10, with an effect and a sound in the
		// world.
		assertSaid(said, "[world] effect SMOKE", "[world] sound ORB_PICKUP", "[A] You have been revived!", "health 10.0");
		assertFalse(said.contains("died"), said);
		// A hit straight after the revival is ignored; one 40 ticks later lands.
		assertSaid(run("damage A 5", "look A"), "health 10.0");
		assertSaid(run("wait 40", "damage A 5", "look A"), "health 5.0");
		assertSaid(run("damage A 25"), "A died");
	}

	@Test
	void protectedItemsComeBackAtRespawnAndOthersDrop() throws Exception {
		start();
		assertSaid(run("join A", "money A 5000", "hold A DIAMOND_SWORD", "as A /eboost protect", "as A /eboost confirm", "hold A DIRT 5", "damage A 25"),
				"A died; dropped [DIRT x5]");
		assertSaid(run("respawn A", "look A"), "hand AIR x0, inventory [DIAMOND_SWORD x1]");
		run("join B", "money B 5000", "hold B BOW", "as B /eboost protect", "as B /eboost confirm", "damage B 25");
		// Joining again builds a new Player object for B, yet the protected bow still comes back
		// at respawn.
		assertSaid(run("join B", "respawn B", "look B"), "inventory [BOW x1]");
	}

	@Test
	void respawnCostsAPercentOfTheBalanceEvenAfterPvp() throws Exception {
		start();
		// The default cost is 7.5% of the balance: 200 × 0.075 = 15, charged even though B did the
		// killing.
		assertSaid(run("join A", "join B", "money A 200", "damage A 25 B", "respawn A", "look A"), "[A] Respawn cost: $15.00", "balance $185.00");
	}

	@Test
	void flatRespawnCostSparesPvpDeathsWhenIgnoredAndDisabledWorlds() throws Exception {
		write("config.yml", "General:\n  DisabledWorlds: [world_nether]\nMobDrops:\n  Enabled: false\nPlayerDrops:\n  Enabled: false\n"
				+ "RespawnCost:\n  Cost: '30'\n  IgnorePVPDeaths: true\n");
		start();
		run("join A", "join B", "join N world_nether", "money A 100", "money B 100", "money N 100");
		// A died alone and pays the flat 30 (100 - 30 = 70); B's death came from A and is ignored,
		// and N is in a disabled world.
		assertSaid(run("damage A 25", "respawn A", "damage B 25 A", "respawn B", "damage N 25", "respawn N", "look A", "look B", "look N"),
				"A: balance $70.00", "B: balance $100.00", "N: balance $100.00");
	}

	@Test
	void unparsableRespawnCostShutsThePluginDown() throws Exception {
		write("config.yml", "RespawnCost:\n  Cost: lots\n");
		start();
		// The unparsable cost shuts the plug-in down, so /eboost is refused and the respawn
		// charges nothing.
		assertSaid(run("/eboost", "join A", "money A 100", "damage A 25", "respawn A", "look A"),
				"Plugin shutting down", "plugin Econoboost is disabled", "balance $100.00");
	}
}
