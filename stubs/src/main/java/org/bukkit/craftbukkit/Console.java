// A stand-in for the Bukkit server, not the real one: its console, where a person plays by typed lines.
// java -jar server.jar [1_8] loads every jar in plugins/, lets the op player Steve join and reads lines until stop.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads typed lines and acts on them as the chosen player, unlike a Bukkit server console, which
 * sends commands as the console itself. Each line here sets items, raises player events, ticks the
 * server or dispatches a slash command as that player. Afterwards it prints the world's new
 * records, with repeats merged into a count.
 */
public class Console {
	private final Server server;
	private Player player;
	private int printed;

	/** Steve, an op, joins the server and plays the lines typed here until another player is chosen. */
	public Console(Server server) {
		this.server = server;
		player = server.join("Steve", true);
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Server server = args.length > 0 && args[0].equals("1_8") ? new org.bukkit.craftbukkit.v1_8_R3.CraftServer()
				: new org.bukkit.craftbukkit.v1_12_R1.CraftServer();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				server.getPluginManager().load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
			} catch (IOException | ReflectiveOperationException | RuntimeException e) {
				server.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			console.type(line.trim());
		}
		server.stop();
	}

	/** Does what one typed line says, then prints what the world recorded meanwhile. */
	public void type(String line) {
		String[] words = line.split(" +");
		World world = server.getWorld();
		PlayerInventory inventory = player.getInventory();
		try {
			switch (words[0]) {
			case "hold":
				ItemStack item = new ItemStack(Material.valueOf(words[1].toUpperCase()));
				if (words.length > 2) {
					item.setAmount(Integer.parseInt(words[2]));
				}
				if (words.length > 3) {
					ItemMeta meta = item.getItemMeta();
					meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(words, 3, words.length))));
					item.setItemMeta(meta);
				}
				inventory.setItem(inventory.getHeldItemSlot(), item);
				break;
			case "slot":
				inventory.setHeldItemSlot(Integer.parseInt(words[1]));
				break;
			case "inv":
				for (int slot = 0; slot < 36; slot++) {
					if (inventory.getItem(slot) != null) {
						System.out.println("  " + slot + ": " + inventory.getItem(slot));
					}
				}
				System.out.println("  held slot " + inventory.getHeldItemSlot());
				break;
			case "use":
				server.getPluginManager().callEvent(new PlayerInteractEvent(player, player.getItemInHand()));
				break;
			case "entities":
				for (int number = 0; number < world.entities.size(); number++) {
					System.out.println("  " + number + ": " + world.entities.get(number));
				}
				break;
			case "click":
				server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(player, world.entities.get(Integer.parseInt(words[1]))));
				break;
			case "tp":
				player.teleport(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
				server.getPluginManager().callEvent(new PlayerMoveEvent(player));
				break;
			case "tick":
				for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
					server.tick();
				}
				break;
			case "join":
				server.join(words[1], false);
				break;
			case "as":
				if (server.getPlayer(words[1]) == null) {
					System.out.println("No player " + words[1]);
				} else {
					player = server.getPlayer(words[1]);
				}
				break;
			default:
				if (line.startsWith("/")) {
					server.dispatchCommand(player, line.substring(1));
				} else if (!line.isEmpty()) {
					System.out.println("Unknown line; see HOST.md for the lines");
				}
			}
		} catch (RuntimeException e) {
			System.out.println("Cannot do '" + line + "': " + e);
		}
		printRecords(world.records);
	}

	/** Each record since the last print once, with how often it came. */
	private void printRecords(List<String> records) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String record : records.subList(printed, records.size())) {
			counts.merge(record, 1, Integer::sum);
		}
		counts.forEach((record, count) -> System.out.println("  " + record + (count > 1 ? " (" + count + " times)" : "")));
		printed = records.size();
	}
}
