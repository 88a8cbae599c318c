/*
 * Checks the DropCrate plugin from outside: each test types commands and actions into a Play
 * server, then asserts on Steve's chat, the YAML files the plugin writes, the entities named in
 * the world, and the world's records and drops. Every test begins with Play.fresh, which empties
 * the plugins folder, the static crate list and the log, so no test depends on files left by
 * another; only the second half of the first test uses new Play. The boolean given to fresh picks
 * the 1_8 or the 1_12 server, and the crate-opening tests expect dropped items on 1_8 but items
 * carried by armor stands on 1_12.
 */
package me.isaac.dropcrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/** One test a job of 001_dropcrate (../shared/JOBS.md), then the error paths of the jobs. */
public class DropCrateTest {
	/**
	 * Color-coded display name that a new crate's key gets; stripped of its codes it reads [Gold
	 * Crate Key], as the givekey test's inventory listing shows, and setkey leaves it unchanged.
	 */
	private static final String KEY = "\u00a78[\u00a7bGold Crate Key\u00a78]";
	/** Gold with a named and a plain item; its key used at negative coordinates far from the origin, and the crate landed. */
	private static final String[] LANDED = {"tp -100.5 64 -100.5", "/dropcrate create Gold", "hold DIAMOND 2 &bShiny",
			"/dropcrate additem Gold", "hold IRON_INGOT", "/dropcrate additem Gold", "/dropcrate givekey Steve Gold", "slot 1", "use",
			"tick 200"};

	@Test
	public void startAndStopKeepTheCrateList() throws Exception {
		// Neither create names a type, and createWritesTheCrate shows that such a crate is stored
		// as KIT.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "/dropcrate create Iron");
		assertTrue(Play.log.contains("DropCrate has been enabled V 1.0"));
		// Stopping disables the plugin, and that is when crates.yml is written: one key per list
		// index, plus Count.
		p.server.stop();
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File("plugins/DropCrate/crates.yml"));
		assertEquals("Gold", saved.getString("0"));
		assertEquals("Iron", saved.getString("1"));
		assertEquals(2, saved.getInt("Count"));

		// Main.crates is static and outlives the first server, so it is emptied here; the list
		// below can then come only from crates.yml.
		Main.crates.clear();
		// Built with new rather than fresh so the plugins folder is kept; this server's Steve
		// hears only the list, so enabling the plugin sends him nothing.
		Play again = new Play(false).type("/dropcrate list");
		assertEquals(List.of(" Crate List: ", " Gold", " Iron"), again.steve.messages);
		assertEquals(2, YamlConfiguration.loadConfiguration(new File("plugins/DropCrate/crates.yml")).getInt("Count"));
	}

	@Test
	public void helpTellsTheVersion() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate");
		assertTrue(p.said("/dropcrate givekey <Player> <Crate Name> (Amount)"));
		assertTrue(p.said("Your minecraft version is v1_12_R1"));
		assertTrue(p.said("If you are using 1.8 minecraft server version, it does not work with this plugin!"));
		List<String> console = new ArrayList<>();
		// A sender that only collects messages plays the console; a non-player gets one red
		// refusal and no help text.
		p.server.dispatchCommand(console::add, "dropcrate");
		assertEquals(List.of("\u00a7cOnly players can use this command!"), console);
		// The 1_8 server is the CraftServer of the v1_8_R3 package, and the help reports that
		// package name as the Minecraft version.
		p = Play.fresh(true).type("/dropcrate");
		assertTrue(p.said("Your minecraft version is v1_8_R3"));
		assertTrue(p.said("Your minecraft version works with this plugin!"));
	}

	@Test
	public void createWritesTheCrate() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold crate", "/dropcrate create Iron");
		assertTrue(p.said("Crate 'Gold' has been created"));
		YamlConfiguration gold = p.crate("Gold");
		assertEquals("Gold", gold.getString("Crate.Name"));
		assertEquals("0", gold.getString("Crate.Items.Count"));
		assertEquals(130, gold.getInt("Crate.Crate"));
		assertEquals(KEY, gold.getString("Crate.Key.Name"));
		assertEquals(131, gold.getInt("Crate.Key.ID"));
		assertEquals("CRATE", gold.getString("Crate.Type"));
		assertEquals("KIT", p.crate("Iron").getString("Crate.Type"));
	}

	@Test
	public void createRefusesNoNameABadNameAndAnExistingCrate() throws Exception {
		// Four attempts, one reply each and in order: no name gives the usage line, ../Gold is
		// refused as a name, the first Gold is created, and the second finds its file already
		// there.
		Play p = Play.fresh(false).type("/dropcrate create", "/dropcrate create ../Gold", "/dropcrate create Gold", "/dropcrate create Gold");
		assertEquals(List.of("/dropcrate create <Name> <Type, Kit or Crate>", "That crate name is not valid!",
				"Crate 'Gold' has been created", "That file already exists!"), p.steve.messages);
		// The refused and repeated creates add nothing, so Gold is listed once.
		assertEquals(List.of("Gold"), Main.crates);
	}

	@Test
	public void additemStoresTheHeldItem() throws Exception {
		// hold gives Steve the item with that amount and an &-coded name; the reply prints the
		// amount and the name without color, while the file keeps the §b code.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "hold DIAMOND 2 &bShiny", "/dropcrate additem Gold", "hold IRON_INGOT",
				"/dropcrate additem Gold");
		assertTrue(p.said("2x Shiny has been set to drop!"));
		assertTrue(p.said("1x IRON_INGOT has been set to drop!"));
		YamlConfiguration gold = p.crate("Gold");
		assertEquals(2, gold.getInt("Crate.Items.Count"));
		assertEquals("\u00a7bShiny", gold.getString("Crate.Items.0.Name"));
		// Materials are saved as numeric ids: 264 for DIAMOND, 265 for IRON_INGOT.
		assertEquals(264, gold.getInt("Crate.Items.0.Material"));
		// Amount2Drop keeps the held stack size, 2 here.
		assertEquals(2, gold.getInt("Crate.Items.0.Amount2Drop"));
		assertEquals(265, gold.getInt("Crate.Items.1.Material"));
	}

	@Test
	public void additemRefusesAnEmptyHandAndAnUnknownCrate() throws Exception {
		// The first additem runs with an empty hand, so the item is refused; the last one names a
		// crate that was never created.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "/dropcrate additem Gold", "hold DIAMOND", "/dropcrate additem Iron");
		assertEquals(List.of("Crate 'Gold' has been created", "You cannot use this as a item to drop!", "That crate does not exist!"),
				p.steve.messages);
		// Neither refusal changed the Gold file's item count.
		assertEquals(0, p.crate("Gold").getInt("Crate.Items.Count"));
	}

	@Test
	public void setkeyTakesTheHeldItem() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold", "hold GOLD_INGOT", "/dropcrate setkey Gold");
		assertTrue(p.said("Key has been set to Gold"));
		// The key's id becomes the held GOLD_INGOT's 266, but its name stays KEY and does not take
		// the ingot's.
		assertEquals(266, p.crate("Gold").getInt("Crate.Key.ID"));
		assertEquals(KEY, p.crate("Gold").getString("Crate.Key.Name"));
	}

	@Test
	public void givekeyGivesTheAmountOrOne() throws Exception {
		// With an amount, Alex gets one stack of 3; without one, Steve gets a single key, which
		// lands in his empty hand.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "join Alex", "/dropcrate givekey Alex Gold 3", "/dropcrate givekey Steve Gold");
		assertEquals(List.of("3x TRIPWIRE_HOOK \"[Gold Crate Key]\""), Play.items(p.server.getPlayer("Alex")));
		assertEquals(KEY, p.steve.getItemInHand().getItemMeta().getDisplayName());
		assertEquals(1, p.steve.getItemInHand().getAmount());
	}

	@Test
	public void setcrateTakesAnIdOrTheHeldItem() throws Exception {
		// A number is read as a block id, 54 naming CHEST; #hand takes the id of the held item
		// instead.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "/dropcrate setcrate Gold 54");
		assertTrue(p.said("The crate block is now CHEST"));
		assertEquals(54, p.crate("Gold").getInt("Crate.Crate"));
		p.type("hold DIAMOND", "/dropcrate setcrate Gold #hand");
		assertTrue(p.said("The crate block is now DIAMOND"));
		assertEquals(264, p.crate("Gold").getInt("Crate.Crate"));
	}

	@Test
	public void aKeyDropsACrateThatLands() throws Exception {
		// Steve holds both given keys, so using one leaves a stack of 1. The crate is an armor
		// stand wearing the default crate block, ENDER_CHEST (id 130), as its helmet; it appears
		// at y 256 over the player's block, with 100.5 floored to 100 in x and z.
		Play p = Play.fresh(false).type("tp 100.5 64 100.5", "/dropcrate create Gold", "/dropcrate givekey Steve Gold 2", "use");
		assertTrue(p.said("You used the Gold Crate Key!"));
		assertEquals(1, p.steve.getItemInHand().getAmount());
		ArmorStand crate = (ArmorStand) p.named("[Gold Crate]").get(0);
		assertEquals("(100.00, 256.00, 100.00)", crate.getLocation().toString());
		assertEquals("1x ENDER_CHEST", crate.getHelmet().toString());
		// Two hundred ticks bring the stand down to y 64, and the landing leaves a harp sound and
		// NOTE and HAPPY_VILLAGER effects in the world records.
		p.type("tick 200");
		assertEquals("(100.00, 64.00, 100.00)", crate.getLocation().toString());
		assertTrue(p.world.records.contains("sound BLOCK_NOTE_HARP"));
		assertTrue(p.world.records.contains("effect NOTE"));
		assertTrue(p.world.records.contains("effect HAPPY_VILLAGER"));
	}

	@Test
	public void aKeyUnderGroundDropsTheCrateAboveThePlayerAndOtherNamedItemsAreNoKeys() throws Exception {
		// slot 1 moves the hand off the given key, so the hand-made hook with the same colored
		// name is the one spent, and the single hook left is the given key. At y 50, under ground,
		// the crate is placed one block above the player at his exact x and z, not at a floored
		// block.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "/dropcrate givekey Steve Gold", "slot 1",
				"hold TRIPWIRE_HOOK 1 &8[&bGold Crate Key&8]", "tp 100.5 50 100.5", "use");
		assertEquals(List.of("1x TRIPWIRE_HOOK \"[Gold Crate Key]\""), Play.items(p.steve));
		assertEquals("(100.50, 51.00, 100.50)", p.named("[Gold Crate]").get(0).getLocation().toString());
		// A diamond named Gold Crate Key without the brackets is also taken as the Gold key, while
		// one named Iron Crate Key, for a crate never created, gets "That is not key!".
		p.type("hold DIAMOND 1 &bGold Crate Key", "use", "hold DIAMOND 1 Iron Crate Key", "use");
		assertEquals(List.of("Crate 'Gold' has been created", "You used the Gold Crate Key!", "You used the Gold Crate Key!",
				"That is not key!"), p.steve.messages);
	}

	@Test
	public void openingACrateOn18DropsItsItems() throws Exception {
		Play p = Play.fresh(true).type(LANDED).click("[Gold Crate]");
		assertTrue(p.named("[Gold Crate]").isEmpty());
		// The explosion has power 0.0 and lies at the crate's block, -100.5 floored to -101, two
		// above the landing height 64.
		assertTrue(p.world.records.contains("explosion of power 0.0 at (-101.00, 66.00, -101.00)"));
		// On 1_8 the stored items are dropped one at a time: the Shiny stack of 2 comes out as two
		// drops of 1.
		assertEquals("[1x DIAMOND \"Shiny\", 1x DIAMOND \"Shiny\", 1x IRON_INGOT]", p.world.drops.toString());
	}

	@Test
	public void openingACrateOnLaterVersionsSetsItsItemsOnStands() throws Exception {
		Play p = Play.fresh(false).type(LANDED).click("[Gold Crate]");
		assertTrue(p.named("[Gold Crate]").isEmpty());
		assertTrue(p.world.records.contains("explosion of power 0.0 at (-101.00, 66.00, -101.00)"));
		List<String> held = new ArrayList<>();
		// On 1_12 each single item is carried in the hand of a stand named #Item#, and nothing is
		// dropped.
		for (Entity stand : p.named("#Item#")) {
			held.add(((ArmorStand) stand).getItemInHand().toString());
		}
		assertEquals(List.of("1x DIAMOND \"Shiny\"", "1x DIAMOND \"Shiny\"", "1x IRON_INGOT"), held);
		assertTrue(p.world.drops.isEmpty());
		// One more tick must leave the scheduler empty, so no task started by the opening keeps
		// running.
		p.type("tick");
		assertTrue(p.server.getScheduler().getPendingTasks().isEmpty());
	}

	@Test
	public void walkingPicksUpTheItemStands() throws Exception {
		Play p = Play.fresh(false).type(LANDED).click("[Gold Crate]");
		for (Entity stand : p.named("#Item#")) {
			// Teleporting onto a stand's x and z at ground height 64 picks it up.
			p.type("tp " + stand.getLocation().getX() + " 64 " + stand.getLocation().getZ());
		}
		assertTrue(p.named("#Item#").isEmpty());
		// The iron count of 2 is the ingot still held from LANDED plus the one picked up; the two
		// single diamonds stack together.
		assertEquals(List.of("2x IRON_INGOT", "2x DIAMOND \"Shiny\""), Play.items(p.steve));
		assertTrue(p.world.records.contains("sound ENTITY_ITEM_PICKUP"));
	}
}
