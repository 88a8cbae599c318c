// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private PluginDescriptionFile description;

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** Called once by the server that loads the plug-in, before onEnable. */
	public final void describe(PluginDescriptionFile description) {
		this.description = description;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public PluginCommand getCommand(String name) {
		return Bukkit.getPluginManager().getCommand(name);
	}
}
