/*
 * Handles the player-only /dropcrate subcommands, each of which reads or writes one per-crate YAML
 * file under plugins/DropCrate/Crates. The subcommand in args[0] is matched case-insensitively,
 * and the crate name is turned into a file through crateFile. create writes defaults and appends
 * to Main.crates, additem appends an indexed item entry, and setkey and setcrate change stored
 * type ids. givekey builds a key item from the file for an online player, and list prints the
 * shared list. Every branch returns true, so the server never shows its own usage text.
 */
package me.isaac.dropcrate.commands;

import java.io.File;
import java.io.IOException;

import me.isaac.dropcrate.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CreateCrate implements CommandExecutor{
	/**
	 * Builds <name>.yml inside the Crates folder and returns it only if its canonical path stays
	 * strictly inside that folder. A name such as "../x" resolves outside and gives null, and so
	 * does an IOException. Callers treat null as an invalid or missing crate.
	 */
	private static File crateFile(String name) {
		File base = new File("plugins//DropCrate//Crates");
		File file = new File(base, name + ".yml");
		try {
			if(file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders are turned away because the subcommands read the sender's hand or
		// inventory as a Player.
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;
		
		if(args.length == 0) {
			player.sendMessage(ChatColor.BLUE + "------- DropCrate Commands -------");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate create <Name> <Type, Kit or Crate>");
			player.sendMessage(ChatColor.BLUE + "/dropcrate additem <Crate Name> - Adds item in your hand to crate");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate setkey <Crate Name> - Sets the crate key to the item in your hand, auto gens name");
			player.sendMessage(ChatColor.BLUE + "/dropcrate setcrate <Crate Name> <ItemID>|<#hand>");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate givekey <Player> <Crate Name> (Amount)");
			player.sendMessage(ChatColor.BLUE + "/dropcrate list");
			
			// Takes the text after the last dot of the server implementation's package name and
			// checks it for "1_8" to choose the message.
			String name = Bukkit.getServer().getClass().getPackage().getName();
			String version = name.substring(name.lastIndexOf('.') + 1);
			player.sendMessage(ChatColor.BLUE + "Your minecraft version is " + version);
			if(version.contains("1_8") == true) {
				player.sendMessage(ChatColor.DARK_BLUE + "Your minecraft version works with this plugin!");
			} else {
				player.sendMessage(ChatColor.DARK_BLUE + "If you are using 1.8 minecraft server version, it does not work with this plugin!");
				player.sendMessage(ChatColor.BLUE + "Use this link to insure that it will work!");
				player.sendMessage(ChatColor.RED + "http://download.getbukkit.org/13114107/spigot-188-r01-snapshot-latestjar");
			}
			
			return true;
		}
		
		if(args[0].equalsIgnoreCase("create")) {
			if(args.length >= 2) {
				
				File file = crateFile(args[1]);
				if(file == null) {
					player.sendMessage(ChatColor.RED + "That crate name is not valid!");
					return true;
				}
				// Loading a file that does not exist yet gives an empty config, which the defaults
				// below then fill.
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				
				// An existing crate is refused so its items and settings are not reset.
				if(file.exists() == true) {
					player.sendMessage(ChatColor.RED + "That file already exists!");
					return true;
				}
				
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
					player.sendMessage(ChatColor.GREEN + "Crate '" + args[1] + "' has been created");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Appended to the shared list, which Main writes to crates.yml on disable.
				Main.crates.add(args[1]);
				config.set("Crate.Name", args[1]);
				// Items.Count is the next free item index; additem uses it as the key of the new
				// entry.
				config.set("Crate.Items.Count", 0);
				// Stored as a numeric type id; UseKey reads Crate.Crate as the block placed on the
				// spawned stand's head.
				config.set("Crate.Crate", 130);//Default is ender chest 
				// UseKey recovers the crate name by stripping brackets, " Crate Key" and colour
				// codes from a held item's display name, so this format and that parsing must
				// change together.
				config.set("Crate.Key.Name", ChatColor.translateAlternateColorCodes('&', "&8[&b" + args[1] + " Crate Key&8]"));
				config.set("Crate.Key.ID", 131);//Default is a tripwire hook
				
				// a missing type falls back to KIT
				if(args.length > 2 && args[2].equalsIgnoreCase("crate") == true) {
					config.set("Crate.Type", "CRATE");
				} else if(args.length > 2 && args[2].equalsIgnoreCase("kit") == true) {
					config.set("Crate.Type", "KIT");
				} else {
					config.set("Crate.Type", "KIT");
				}
				
				try {
					config.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
					
			} else {
				player.sendMessage(ChatColor.RED + "/dropcrate create <Name> <Type, Kit or Crate>");
			}
		} else if(args[0].equalsIgnoreCase("additem") == true) {
			if(args.length < 2) {
				player.sendMessage(ChatColor.RED + "/dropcrate additem <Crate Name>");
				player.sendMessage(ChatColor.RED + "Adds item that is in your hand to the crate");
			} else {
				// An empty hand (null or AIR) cannot be added as a drop.
				if(player.getItemInHand() == null || player.getItemInHand().getType() == Material.AIR) {
					player.sendMessage(ChatColor.RED + "You cannot use this as a item to drop!");
					return true;
				}
				
				File file = crateFile(args[1]);
				if(file == null) {
					player.sendMessage(ChatColor.RED + "That crate does not exist!");
					return true;
				}
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);	
				
				if(file.exists() == false) {
					player.sendMessage(ChatColor.RED + "That crate does not exist!");
					return true;
				}
				
				ItemStack item = player.getItemInHand();
				// The index is read before the increment, so entries start at 0. On a fresh crate,
				// the first item goes under Crate.Items.0 and Count becomes 1.
				int itemCount = config.getInt("Crate.Items.Count");
				String itemName = item.getItemMeta().getDisplayName();
				if(item.getItemMeta().getDisplayName() == null) {
					itemName = item.getItemMeta().getDisplayName();
				} else {
					itemName = item.getItemMeta().getDisplayName();
				}
				config.set("Crate.Items.Count", config.getInt("Crate.Items.Count") + 1);
				// The name is null when the item has no display name; only the chat message below
				// falls back to the material name.
				config.set("Crate.Items." + itemCount + ".Name", itemName);
				config.set("Crate.Items." + itemCount + ".Material", item.getTypeId());
				// Amount2Drop is the stack size in hand; breakCrate releases that many single
				// copies of the item.
				config.set("Crate.Items." + itemCount + ".Amount2Drop", item.getAmount());
				
				if(itemName == null) {
					itemName = item.getType().toString();
				}
				
				try {
					config.save(file);
					player.sendMessage(ChatColor.GREEN + "" + item.getAmount() + "x " + itemName + " has been set to drop!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if(args[0].equalsIgnoreCase("setkey") == true) {
			if(args.length < 2) {
				player.sendMessage(ChatColor.RED + "/dropcrate setkey <CrateName>");
				return true;
			}
			
			File file = crateFile(args[1]);
			if(file == null || file.exists() == false) {
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// The key type becomes whatever is in hand, and the key name is reset to the default
			// format built from args[1].
			ItemStack item = player.getItemInHand();
			config.set("Crate.Key.Name", ChatColor.translateAlternateColorCodes('&', "&8[&b" + args[1] + " Crate Key&8]"));
			config.set("Crate.Key.ID", item.getTypeId());
			
			try {
				config.save(file);
				player.sendMessage(ChatColor.GREEN + "Key has been set to " + args[1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(args[0].equalsIgnoreCase("givekey") == true) {
			if(args.length < 3) {
				player.sendMessage(ChatColor.RED + "/dropcrate givekey <player> <crate>");
				return true;
			}
			File file = crateFile(args[2]);
			if(file == null || file.exists() == false) {
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			// The target must be online; it is looked up again by name each time a key is added.
			if(Bukkit.getPlayer(args[1]) == null) {
				player.sendMessage(ChatColor.RED + "That player is not online!");
				return true;
			}
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// Starts as STONE and then switches to the stored key id; the meta holding the key's
			// display name is applied after the type change.
			ItemStack key = new ItemStack(Material.STONE);
			ItemMeta keyMeta = key.getItemMeta();
			key.setTypeId(config.getInt("Crate.Key.ID"));
			keyMeta.setDisplayName(config.getString("Crate.Key.Name"));
			key.setItemMeta(keyMeta);
						
			// An optional fourth argument is parsed with parseInt, so non-numeric text throws
			// NumberFormatException. Each pass adds one key, so zero or a negative number gives
			// none.
			if(args.length == 4) {
				int amount = Integer.parseInt(args[3]);
				for(int i = 0;i < amount; i++) {
					Bukkit.getPlayer(args[1]).getInventory().addItem(key);
				}
			} else {
				Bukkit.getPlayer(args[1]).getInventory().addItem(key);
				
			}
			return true;
		} else if(args[0].equalsIgnoreCase("setcrate") == true) {
			if(args.length < 3) {
				player.sendMessage(ChatColor.RED + "/dropcrate setBlock <Crate> <BlockID>|<#hand>");
				return true;
			}
			File file = crateFile(args[1]);
			if(file == null || file.exists() == false) {
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// "#hand" stores the held item's type id. Otherwise args[2] must be a numeric id, and
			// parseInt throws on anything else.
			if(args[2].equalsIgnoreCase("#hand") == true) {
				ItemStack item = player.getItemInHand();
				config.set("Crate.Crate", item.getTypeId());
				player.sendMessage(ChatColor.GREEN + "The crate block is now " + item.getType());
				try {
					config.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
			
			config.set("Crate.Crate", Integer.parseInt(args[2]));
			// Temporary stack used only to turn the numeric id into a Material name for the
			// message.
			ItemStack item = new ItemStack(Material.AIR);
			item.setTypeId(Integer.parseInt(args[2]));
			player.sendMessage(ChatColor.GREEN + "The crate block is now " + item.getType());
			try {
				config.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} else if(args[0].equalsIgnoreCase("list") == true) {
			// Prints the in-memory list only; the Crates folder is not scanned.
			player.sendMessage(ChatColor.LIGHT_PURPLE + " Crate List: ");
			for(int i = 0; i < Main.crates.size(); i++) {
				player.sendMessage(ChatColor.AQUA + " " + Main.crates.get(i));
			}
			return true;
		}
		// Unknown subcommands fall through here with no message.
		return true;
	}
}
