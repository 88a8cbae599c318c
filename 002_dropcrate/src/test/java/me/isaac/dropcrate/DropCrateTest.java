/*
 * Checks the DropCrate plugin where crates have a KIT or CRATE type, items carry a chance, and a
 * crate can be deleted or told not to drop its items. Tests type lines into a Play server and
 * assert on Steve's chat, the YAML files, the named entities and the world's records and drops;
 * every test starts from Play.fresh, so no files or list entries carry over. The opening tests
 * loop over the 1_8 and 1_12 servers and build a fresh server for each pass, because the two hand
 * out items differently.
 */
package me.isaac.dropcrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.junit.Test;

/** One test a job of 002_dropcrate (../shared/JOBS.md), then the error paths of the jobs. */
public class DropCrateTest {
	/**
	 * Color-coded display name that a new crate's key gets; stripped of its codes it reads [Gold
	 * Crate Key], as the givekey listing shows, and setkey leaves it unchanged.
	 */
	private static final String KEY = "\u00a78[\u00a7bGold Crate Key\u00a78]";
	/** The KIT Gold with a named and a plain item, and its key in hand at negative coordinates far from the origin. */
	private static final String[] KIT = {"tp -100.5 64 -100.5", "/dropcrate create Gold kit", "hold DIAMOND 2 &bShiny",
			"/dropcrate additem Gold 50", "hold IRON_INGOT", "/dropcrate additem Gold 50", "/dropcrate givekey Steve Gold", "slot 1"};

	@Test
	public void startAndStopKeepTheCrateList() throws Exception {
		// Both types are named, since a create without a type only prints the usage line.
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate create Iron crate");
		assertTrue(Play.log.contains("DropCrate has been enabled V 2.0"));
		p.server.stop();
		// Stopping also tells Steve that the plugin is saving, before crates.yml is read back.
		assertTrue(p.said("[DropCrate] Saving..."));
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File("plugins/DropCrate/crates.yml"));
		assertEquals("Gold", saved.getString("0"));
		assertEquals("Iron", saved.getString("1"));
		assertEquals(2, saved.getInt("Count"));

		// The static list is emptied so the second server can learn the crates only from
		// crates.yml.
		Main.crates.clear();
		Play again = new Play(false).type("/dropcrate list");
		// fresh did not clear this Steve, so he also heard the Loading and Saving lines sent while
		// the plugin was enabled; the list then shows each crate with its type.
		assertEquals(List.of("[DropCrate] Loading...", "[DropCrate] Saving...", " Crate List: ", " Gold: KIT", " Iron: CRATE"),
				again.steve.messages);
		assertEquals(2, YamlConfiguration.loadConfiguration(new File("plugins/DropCrate/crates.yml")).getInt("Count"));
		// Deleting both crates and stopping must save the empty list: a third server then loads no
		// crates.
		again.type("/dropcrate delete Gold", "/dropcrate delete Iron").server.stop();
		new Play(false);
		assertEquals(List.of(), Main.crates);
	}

	@Test
	public void helpListsTheCommandsAndTheVersion() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate");
		assertTrue(p.said("/dropcrate dropitemsonopen <Crate> <true/false>"));
		assertTrue(p.said("Your minecraft version is v1_12_R1"));
		List<String> console = new ArrayList<>();
		// A sender that only collects messages plays the console; a non-player gets one red
		// refusal.
		p.server.dispatchCommand(console::add, "dropcrate");
		assertEquals(List.of("\u00a7cOnly players can use this command!"), console);
	}

	@Test
	public void createWritesTheCrate() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold crate", "/dropcrate create Iron kit");
		assertTrue(p.said("Crate created!"));
		YamlConfiguration gold = p.crate("Gold");
		assertEquals("Gold", gold.getString("Crate.Name"));
		assertEquals("0", gold.getString("Crate.Items.Count"));
		assertEquals(130, gold.getInt("Crate.Crate"));
		assertEquals(KEY, gold.getString("Crate.Key.Name"));
		assertEquals(131, gold.getInt("Crate.Key.ID"));
		assertEquals("CRATE", gold.getString("Crate.Type"));
		// DropItems starts as TRUE, so a new crate drops its items on open until dropitemsonopen
		// says false.
		assertEquals("TRUE", gold.getString("Crate.DropItems"));
		assertEquals("KIT", p.crate("Iron").getString("Crate.Type"));
	}

	@Test
	public void createRefusesNoTypeABadNameAndAnExistingCrate() throws Exception {
		// Expected in order: the typeless create prints the usage line, ../Gold is refused as a
		// name, a valid create answers with two lines, and the repeat finds its file.
		Play p = Play.fresh(false).type("/dropcrate create Gold", "/dropcrate create ../Gold kit", "/dropcrate create Gold kit",
				"/dropcrate create Gold kit");
		assertEquals(List.of("/dropcrate create <Name> <Type, Kit or Crate>", "Invalid crate name!", "Crate 'Gold' has been created",
				"Crate created!", "That file already exists!"), p.steve.messages);
		// The refused and repeated creates add nothing, so Gold is listed once.
		assertEquals(List.of("Gold"), Main.crates);
	}

	@Test
	public void additemStoresTheHeldItemAndItsChance() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "hold DIAMOND 2 &bShiny", "/dropcrate additem Gold 50",
				"hold IRON_INGOT", "/dropcrate additem Gold 5");
		assertTrue(p.said("2x Shiny has been set to drop!"));
		assertTrue(p.said("1x IRON_INGOT has been set to drop!"));
		YamlConfiguration gold = p.crate("Gold");
		assertEquals(2, gold.getInt("Crate.Items.Count"));
		// A named item saves Name.Boolean as true and the colored name under Name.Name; the plain
		// ingot saves the string false and no Name.Name.
		assertTrue(gold.getBoolean("Crate.Items.0.Name.Boolean"));
		assertEquals("\u00a7bShiny", gold.getString("Crate.Items.0.Name.Name"));
		assertEquals(264, gold.getInt("Crate.Items.0.Material"));
		assertEquals("0", gold.getString("Crate.Items.0.Data"));
		assertEquals(2, gold.getInt("Crate.Items.0.Amount2Drop"));
		// Chances are stored as typed: 50 for the diamonds, 5 for the ingot.
		assertEquals(50, gold.getInt("Crate.Items.0.Chance"));
		assertEquals("false", gold.getString("Crate.Items.1.Name.Boolean"));
		assertNull(gold.getString("Crate.Items.1.Name.Name"));
	}

	@Test
	public void additemRefusesNoChanceABadChanceAnUnknownCrateAndAnEmptyHand() throws Exception {
		// Expected in order: two usage lines for the missing chance, one refusal each for the
		// empty hand and for AIR, and one for the unknown Iron crate. The last line's chance is
		// not a number, and only the file checks it: the count stays 0 and there is no item 0.
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate additem Gold", "/dropcrate additem Gold 5", "hold AIR",
				"/dropcrate additem Gold 5", "hold DIAMOND", "/dropcrate additem Iron 5", "/dropcrate additem Gold many");
		assertEquals(List.of("Crate 'Gold' has been created", "Crate created!", "/dropcrate additem <Crate Name> <item Chance>",
				"Adds item that is in your hand to the crate", "You cannot use this as a item to drop!", "You cannot use this as a item to drop!",
				"That crate does not exist!"), p.steve.messages.subList(0, 7));
		assertEquals(0, p.crate("Gold").getInt("Crate.Items.Count"));
		assertNull(p.crate("Gold").getString("Crate.Items.0"));
	}

	@Test
	public void setkeyTakesTheHeldItem() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "hold GOLD_INGOT", "/dropcrate setkey Gold");
		assertTrue(p.said("Key has been set to Gold"));
		assertEquals(266, p.crate("Gold").getInt("Crate.Key.ID"));
		assertEquals(KEY, p.crate("Gold").getString("Crate.Key.Name"));
	}

	@Test
	public void givekeyGivesTheAmountOrOneOfAnExistingCrate() throws Exception {
		// Iron was never created and Nobody never joined; each gets its own refusal, and no key is
		// handed out for either.
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "join Alex", "/dropcrate givekey Alex Gold 3",
				"/dropcrate givekey Steve Gold", "/dropcrate givekey Steve Iron", "/dropcrate givekey Nobody Gold");
		assertEquals(List.of("3x TRIPWIRE_HOOK \"[Gold Crate Key]\""), Play.items(p.server.getPlayer("Alex")));
		assertEquals(KEY, p.steve.getItemInHand().getItemMeta().getDisplayName());
		assertEquals(1, p.steve.getItemInHand().getAmount());
		assertTrue(p.said("That crate doesnt exist!"));
		assertTrue(p.said("That player is not online!"));
	}

	@Test
	public void setcrateTakesAnIdOrTheHeldItem() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate setcrate", "/dropcrate setcrate Gold 54");
		// Without arguments, setcrate answers with a usage line that names setBlock.
		assertTrue(p.said("/dropcrate setBlock <Crate> <BlockID>|<#hand>"));
		assertTrue(p.said("The crate block is now CHEST"));
		assertEquals(54, p.crate("Gold").getInt("Crate.Crate"));
		p.type("hold DIAMOND", "/dropcrate setcrate Gold #hand");
		assertTrue(p.said("The crate block is now DIAMOND"));
		assertEquals(264, p.crate("Gold").getInt("Crate.Crate"));
	}

	@Test
	public void deleteTakesTheFileAndTheName() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate create Iron kit", "/dropcrate delete Gold");
		assertFalse(new File("plugins/DropCrate/Crates/Gold.yml").exists());
		assertEquals(List.of("Iron"), Main.crates);
		// A second delete of the same crate is refused, because both its file and its list entry
		// are gone.
		p.type("/dropcrate delete Gold");
		assertTrue(p.said("That crate does not exist!"));
	}

	@Test
	public void dropitemsonopenSetsTrueOrFalse() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate dropitemsonopen Gold false");
		assertTrue(p.said("Gold will not drop items on open!"));
		// The word given is stored upper-cased, false as FALSE.
		assertEquals("FALSE", p.crate("Gold").getString("Crate.DropItems"));
		p.type("/dropcrate dropitemsonopen Gold true");
		assertTrue(p.said("Gold will now drop items on open!"));
		assertEquals("TRUE", p.crate("Gold").getString("Crate.DropItems"));
	}

	@Test
	public void aKeyDropsACrateNearbyThatLands() throws Exception {
		Play p = Play.fresh(false).type("tp 100.5 64 100.5", "/dropcrate create Gold kit", "/dropcrate givekey Steve Gold 2", "use");
		assertTrue(p.said("You used the Gold Crate Key!"));
		assertEquals(1, p.steve.getItemInHand().getAmount());
		ArmorStand crate = (ArmorStand) p.named("[Gold Crate]").get(0);
		Location at = crate.getLocation();
		assertEquals(256, at.getY(), 0);
		// The crate is dropped near the player, within 5 blocks of 100.5 in x and z, not over his
		// block, so the test checks a range and not a spot.
		assertTrue(Math.abs(at.getX() - 100.5) <= 5 && Math.abs(at.getZ() - 100.5) <= 5);
		assertEquals("1x ENDER_CHEST", crate.getHelmet().toString());
		p.type("tick 200");
		assertEquals(64, crate.getLocation().getY(), 0);
		// After landing at y 64, the world records hold HAPPY_VILLAGER effects and nothing else:
		// no sound and no NOTE effect.
		assertEquals(List.of("effect HAPPY_VILLAGER"), p.world.records.stream().distinct().toList());
	}

	@Test
	public void aKeyUnderGroundDropsTheCrateAboveThePlayerAndOtherItemsAreIgnored() throws Exception {
		Play p = Play.fresh(false).type("/dropcrate create Gold kit", "/dropcrate givekey Steve Gold", "slot 1",
				"hold TRIPWIRE_HOOK 1 &8[&bGold Crate Key&8]", "tp 100.5 50 100.5", "use");
		assertEquals(List.of("1x TRIPWIRE_HOOK \"[Gold Crate Key]\""), Play.items(p.steve));
		// Under ground, at y 50, the crate starts one block above the player, at 51.
		assertEquals(51, p.named("[Gold Crate]").get(0).getLocation().getY(), 0);
		// A diamond named Iron Crate Key and a plain diamond are both used without any reply, so
		// the message list ends at the one key use.
		p.type("hold DIAMOND 1 &bIron Crate Key", "use", "hold DIAMOND", "use");
		assertEquals(List.of("Crate 'Gold' has been created", "Crate created!", "You used the Gold Crate Key!"), p.steve.messages);
	}

	@Test
	public void openingAKitCrateDropsItsItemsOrSetsThemOnStands() throws Exception {
		for (boolean v18 : new boolean[] {true, false}) {
			// The crate is clicked straight after use, with no ticks in between, and the explosion
			// must be the first world record.
			Play p = Play.fresh(v18).type(KIT).type("use").click("[Gold Crate]");
			assertTrue(p.named("[Gold Crate]").isEmpty());
			assertTrue(p.world.records.get(0).startsWith("explosion of power 0.0"));
			List<String> held = new ArrayList<>();
			for (Entity stand : p.named("#Item#")) {
				held.add(((ArmorStand) stand).getItemInHand().toString());
			}
			List<String> items = List.of("1x DIAMOND \"Shiny\"", "1x DIAMOND \"Shiny\"", "1x IRON_INGOT");
			// On 1_8 the three single items are dropped; on 1_12 they ride on #Item# stands and
			// nothing drops. Either way, the Shiny stack of 2 becomes two items of 1.
			assertEquals(v18 ? items : List.of(), p.world.drops.stream().map(Object::toString).toList());
			assertEquals(v18 ? List.of() : items, held);
			// One more tick must leave the scheduler empty, so no task started by the opening
			// keeps running.
			p.type("tick");
			assertTrue(p.server.getScheduler().getPendingTasks().isEmpty());
		}
	}

	@Test
	public void openingAKitCrateThatDropsNoItemsFillsTheInventory() throws Exception {
		for (boolean v18 : new boolean[] {true, false}) {
			Play p = Play.fresh(v18).type(KIT).type("/dropcrate dropitemsonopen Gold false", "use").click("[Gold Crate]");
			// With DropItems false, the items go into Steve's inventory on both servers: the held
			// iron ingot plus one makes 2, and the two diamonds stack.
			assertEquals(List.of("2x IRON_INGOT", "2x DIAMOND \"Shiny\""), Play.items(p.steve));
			assertTrue(p.world.drops.isEmpty());
			assertTrue(p.named("#Item#").isEmpty());
		}
	}

	@Test
	public void openingACrateCrateGivesOneItemByItsChance() throws Exception {
		String[] zero = {"hold DIAMOND 1 &bZero", "/dropcrate additem Gold 0"};
		String[] lucky = {"hold IRON_INGOT 3 &bLucky", "/dropcrate additem Gold 5"};
		for (boolean v18 : new boolean[] {true, false}) {
			// only the item of a chance under ten can come: the one of chance 0 first on 1_8, after it elsewhere
			Play p = Play.fresh(v18).type("/dropcrate create Gold crate").type(v18 ? zero : lucky).type(v18 ? lucky : zero)
					.type("hold GOLD_INGOT", "/dropcrate givekey Steve Gold", "slot 1", "use").click("[Gold Crate]");
			// The ingot held while givekey ran stays in slot 0, the key in slot 1 is spent, and
			// the prize arrives as the whole 3x Lucky stack: a CRATE crate gives one item.
			assertEquals(List.of("1x GOLD_INGOT", "3x IRON_INGOT \"Lucky\""), Play.items(p.steve));
			// Opening a CRATE crate adds no message after the key's.
			assertEquals("You used the Gold Crate Key!", p.steve.messages.get(p.steve.messages.size() - 1));
		}
	}

	@Test
	public void walkingPicksUpTheItemStands() throws Exception {
		// tick 200 lets the crate land before the click opens it.
		Play p = Play.fresh(false).type(KIT).type("use", "tick 200").click("[Gold Crate]");
		for (Entity stand : p.named("#Item#")) {
			p.type("tp " + stand.getLocation().getX() + " 64 " + stand.getLocation().getZ());
		}
		assertTrue(p.named("#Item#").isEmpty());
		// Teleporting onto each stand picks it up: the held iron ingot plus one gives 2, and the
		// two single diamonds stack.
		assertEquals(List.of("2x IRON_INGOT", "2x DIAMOND \"Shiny\""), Play.items(p.steve));
		// Picking the stands up plays no pickup sound.
		assertFalse(p.world.records.contains("sound ENTITY_ITEM_PICKUP"));
	}
}
