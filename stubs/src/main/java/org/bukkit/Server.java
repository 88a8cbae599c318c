// A stand-in for the Bukkit server API, not the real one.
// The server itself: one flat world, its players, plug-ins and scheduler. Its subclasses in
// org.bukkit.craftbukkit.<version> tell the plug-ins which version runs.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Logger logger = Logger.getLogger("Server");

	public Server() {
		Bukkit.setServer(this);
	}

	public Logger getLogger() {
		return logger;
	}

	public World getWorld() {
		return world;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Player getPlayer(String name) {
		// Exact name only, in any case; Bukkit's getPlayer also matches the start of a name.
		return players.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player join(String name, boolean op) {
		Player player = new Player(name, op, new Location(world, 0.5, World.TOP + 1, 0.5));
		players.put(name.toLowerCase(), player);
		return player;
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		PluginCommand command = pluginManager.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		// Bukkit's dispatchCommand throws CommandException here; this stub messages the sender and
		// returns false.
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Exception executing command '" + line + "'", e);
			return false;
		}
	}

	public void tick() {
		scheduler.tick();
		world.tick();
	}

	public void stop() {
		pluginManager.disablePlugins();
	}
}
