/*
 * Builds one server per test, loads the plugin into it and plays it by passing each typed line to
 * a Console bound to that server. The helpers read back what tests assert on: Steve's chat, crate
 * files under plugins/DropCrate/Crates, entities found by their colorless name, and the 36
 * inventory slots. The static log gathers the messages logged to the DropCrate logger, and fresh
 * is the only place that empties it, the crate list and the plugins folder.
 */
package me.isaac.dropcrate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The stand-in server with this part loaded from its plugin.yml as the server loads it, played by typed lines. */
class Play {
	static final List<String> log = new ArrayList<>();
	private static final Logger LOGGER = Logger.getLogger("DropCrate");
	final Server server;
	final World world;
	final Player steve;
	private final Console console;

	static {
		// Added once, when the class loads, so a logged message is collected a single time however
		// many servers a test builds.
		LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/** A server on an empty plugins folder and an empty crate list; Steve has been told nothing yet. */
	static Play fresh(boolean v18) throws Exception {
		// Removes crates.yml and the crate files that an earlier test wrote.
		delete(new File("plugins"));
		// The crate list is static in Main and outlives any server, so it is emptied together with
		// the folder.
		Main.crates.clear();
		log.clear();
		Play play = new Play(v18);
		// Drops whatever the plugin told Steve while it was being enabled, so tests see only the
		// replies to their own lines.
		play.steve.messages.clear();
		return play;
	}

	Play(boolean v18) throws Exception {
		// The package of the CraftServer subclass is what the plugin reports as the Minecraft
		// version.
		server = v18 ? new org.bukkit.craftbukkit.v1_8_R3.CraftServer() : new org.bukkit.craftbukkit.v1_12_R1.CraftServer();
		world = server.getWorld();
		console = new Console(server);
		steve = server.getPlayer("Steve");
		server.getPluginManager().load(Play.class.getClassLoader());
	}

	Play type(String... lines) {
		for (String line : lines) {
			console.type(line);
		}
		return this;
	}

	boolean said(String text) {
		return steve.messages.contains(text);
	}

	YamlConfiguration crate(String name) {
		return YamlConfiguration.loadConfiguration(new File("plugins/DropCrate/Crates/" + name + ".yml"));
	}

	List<Entity> named(String name) {
		List<Entity> named = new ArrayList<>();
		for (Entity entity : world.entities) {
			// Names are compared without color codes, and matches come back in world.entities
			// order.
			if (ChatColor.stripColor(entity.getName()).equals(name)) {
				named.add(entity);
			}
		}
		return named;
	}

	/** Right-clicks the first entity of that name. */
	Play click(String name) {
		// The entity is addressed by its index in world.entities; with no entity of that name,
		// get(0) throws.
		return type("click " + world.entities.indexOf(named(name).get(0)));
	}

	static List<String> items(Player player) {
		List<String> items = new ArrayList<>();
		// Slots 0 to 35; empty slots are skipped, so the list holds the filled slots in slot
		// order.
		for (int slot = 0; slot < 36; slot++) {
			ItemStack item = player.getInventory().getItem(slot);
			if (item != null) {
				items.add(item.toString());
			}
		}
		return items;
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// children go first because File.delete fails on a folder that still has contents.
		for (File each : inside == null ? new File[0] : inside) {
			delete(each);
		}
		file.delete();
	}
}
