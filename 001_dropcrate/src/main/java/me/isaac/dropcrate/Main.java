/*
 * Keeps the list of crate names alive across restarts and connects the command executor and the
 * event listener to the server. On enable, it registers the listener and the /dropcrate executor,
 * then reads crates.yml into the shared static list. On disable, it writes that list back to the
 * same file. CreateCrate appends to the list and prints it, so the list is the only in-memory
 * record of which crates exist.
 */
package me.isaac.dropcrate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import me.isaac.dropcrate.commands.CreateCrate;
import me.isaac.dropcrate.events.UseKey;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	
	/**
	 * Shared, mutable list that other classes use directly. Its order is the index each name is
	 * saved under in crates.yml.
	 */
	public static ArrayList<String> crates = new ArrayList<String>();
	
	public void onEnable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		Logger logger = this.getLogger();
		
	registerEvents();
	registerCommands();
	loadCrates();
	
	logger.info(pdfFile.getName() + " has been enabled V " + pdfFile.getVersion());
	}
	
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		Logger logger = this.getLogger();
		
	saveCrates();
	
	logger.info(pdfFile.getName() + " has been disabled V " + pdfFile.getVersion());
	}
	
	public void registerCommands() {
		getCommand("dropcrate").setExecutor(new CreateCrate());
	}
	
	

	public void registerEvents() {
		PluginManager pm = Bukkit.getPluginManager();
		
		pm.registerEvents(new UseKey(this), this);
	}
	
	/**
	 * Writes each name under its index as the key, and Count is rewritten on every pass so it ends
	 * as the list size. For example, ["a","b"] becomes 0: a, 1: b, Count: 2.
	 */
	private static void saveCrates() {
		File cratesFile = new File("plugins//DropCrate//crates.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(cratesFile);
		
		try {
			cratesFile.getParentFile().mkdirs();
			cratesFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(int i = 0; i < crates.size(); i++) {
			config.set(i + "", crates.get(i));
			config.set("Count", i + 1);
		}
		
		try {
			config.save(cratesFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads Count entries back in order; a missing file gives Count 0 and adds nothing. The file
	 * is then deleted and rewritten from the list alone, so keys beyond the list are not kept.
	 */
	private static void loadCrates() {
		File cratesFile = new File("plugins//DropCrate//crates.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(cratesFile);
		
		for(int i = 0; i < config.getInt("Count"); i++) {
			crates.add(config.getString(i + ""));
		}
		
		cratesFile.delete();
		saveCrates();
	}
}
