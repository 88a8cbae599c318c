/*
 * Runs as the plugin entry point. On enable it registers the key-use listener and the /dropcrate
 * command handler, then fills the static crate-name list from crates.yml. On disable it writes
 * that list back. The command handler reads and edits the same list between those two points, so
 * the list is the only state shared across the plugin's classes.
 */
package me.isaac.dropcrate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import me.isaac.dropcrate.commands.CreateCrate;
import me.isaac.dropcrate.events.UseKey;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
	
	/**
	 * Names of known crates, in insertion order. Create appends to it, delete removes from it and
	 * list reads it; each name's index becomes its key in crates.yml.
	 */
	public static ArrayList<String> crates = new ArrayList<String>();
	public void onEnable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		Logger logger = this.getLogger();
		
		this.registerEvents();
		this.registerCommands();
	
		this.loadCrates();
		
		logger.info(pdfFile.getName() + " has been enabled V " + pdfFile.getVersion());
	}
	
	public void onDisable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		Logger logger = this.getLogger();
		
		this.saveCrates();
		
		logger.info(pdfFile.getName() + " has been disabled V " + pdfFile.getVersion());
	}
	
	public void registerCommands()
	{
		this.getCommand("dropcrate").setExecutor(new CreateCrate());
	}
	
	public void registerEvents()
	{
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new UseKey(this), this);
	}
	
	/**
	 * Loads the existing file before writing, so keys it doesn't set survive. Load reads only keys
	 * 0 to Count-1, so index keys from an earlier, longer list are ignored.
	 */
	private static void saveCrates()
	{
		File cratesFile = new File("plugins//DropCrate//crates.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(cratesFile);
		
		try 
		{
			// The folder is created first so that createNewFile can succeed on the first run.
			cratesFile.getParentFile().mkdirs();
			cratesFile.createNewFile();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		// Each name is stored under its index as key, and Count ends as the list size: three
		// crates give keys "0", "1", "2" and Count 3. An empty list writes Count 0.
		for(int i = 0; i < Main.crates.size(); i++)
		{
			config.set(i + "", Main.crates.get(i));
			config.set("Count", i + 1);
		}
		config.set("Count", Main.crates.size());
		
		try 
		{
			config.save(cratesFile);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		for(Player players : Bukkit.getOnlinePlayers()) 
		{
			if(players.isOp())
			{
				players.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bDropCrate&8] Saving..."));
			}
		}
	}
	/**
	 * A missing file gives Count 0, so no names are added. Names are appended to whatever the list
	 * already holds.
	 */
	private static void loadCrates()
	{
		File cratesFile = new File("plugins//DropCrate//crates.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(cratesFile);
		
		for(int i = 0; i < config.getInt("Count"); i++)
		{
			Main.crates.add(config.getString(i+""));
		}
		for(Player players : Bukkit.getOnlinePlayers()) 
		{
			if(players.isOp())
			{
				players.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bDropCrate&8] Loading..."));
			}
		}
		
		// The file is written again at once, so a crash keeps the list; disable writes it back
		cratesFile.delete();
		saveCrates();
	}
}
