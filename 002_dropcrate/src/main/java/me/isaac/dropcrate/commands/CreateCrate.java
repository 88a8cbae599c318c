/*
 * Handles the /dropcrate subcommands for players. Each crate is a YAML file at Crates/<name>.yml
 * holding Crate.Name, Type, Crate (block type id), Key.Name and Key.ID, DropItems, and an item
 * table under Crate.Items with its own Count. Most subcommands follow the same steps: build the
 * path from the typed name, load it, refuse if the file is absent or resolves outside the Crates
 * folder, change keys, then save. Create and delete also update the shared name list in Main, and
 * list reads from it.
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

public class CreateCrate implements CommandExecutor
{

	/**
	 * Dispatches on args[0], ignoring case. An unknown subcommand does nothing. Every path returns
	 * true, so Bukkit never prints its own usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) 
	{
		// Senders other than players are turned away, because the branches below use the sender's
		// hand item or inventory.
		if(!(sender instanceof Player))
		{
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;
		if(args.length == 0)
		{
			player.sendMessage(ChatColor.BLUE + "------- DropCrate Commands -------");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate create <Name> <Type, Kit or Crate>");
			player.sendMessage(ChatColor.BLUE + "/dropcrate additem <Crate Name> <item Chance> - Adds item in your hand to crate");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate setkey <Crate Name> - Sets the crate key to the item in your hand, auto gens name");
			player.sendMessage(ChatColor.BLUE + "/dropcrate setcrate <Crate Name> <ItemID>|<#hand>");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate givekey <Player> <Crate Name> (Amount)");
			player.sendMessage(ChatColor.BLUE + "/dropcrate list");
			player.sendMessage(ChatColor.DARK_BLUE + "/dropcrate dropitemsonopen <Crate> <true/false>");
			// The server implementation package ends in the version tag
			final String name = Bukkit.getServer().getClass().getPackage().getName();
			// Keeps only the text after the last dot of the package name.
			String version = name.substring(name.lastIndexOf('.') + 1);
			player.sendMessage(ChatColor.BLUE + "Your minecraft version is " + version);
		}
		
		else if(args[0].equalsIgnoreCase("create"))
		{
			// Both a name and a type are required, so at least three arguments are needed.
			if(!(args.length < 3))
			{
				File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				
				// Runs before the existence check, so a name that resolves outside Crates is
				// refused and no file is created.
				if(!isInCrateFolder(file))
				{
					player.sendMessage(ChatColor.RED + "Invalid crate name!");
					return true;
				}
				if(file.exists())
				{
					player.sendMessage(ChatColor.RED + "That file already exists!");
					return true;
				}
				else
				{
					try 
					{
						file.getParentFile().mkdirs();
						file.createNewFile();
						player.sendMessage(ChatColor.GREEN + "Crate '" + args[1] + "' has been created");
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				// Runs even when createNewFile threw, because that catch only prints the trace.
				Main.crates.add(args[1]);
				config.set("Crate.Name", args[1]);
				// The item count starts at 0 and serves as the next free item index for additem.
				config.set("Crate.Items.Count", 0);
				// These are default numeric type ids; setcrate and setkey overwrite them.
				config.set("Crate.Crate", 130);
				config.set("Crate.Key.Name", ChatColor.translateAlternateColorCodes('&', "&8[&b" + args[1] + " Crate Key&8]"));
				config.set("Crate.Key.ID", 131);
				// Any type other than "crate" is stored as KIT.
				if(args[2].equalsIgnoreCase("crate"))
				{
					config.set("Crate.Type", "CRATE");
				}
				else if(args[2].equalsIgnoreCase("kit"))
				{
					config.set("Crate.Type", "KIT");
				}
				else
				{
					config.set("Crate.Type", "KIT");
				}
				config.set("Crate.DropItems", "TRUE");
				
				try 
				{
					config.save(file);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				player.sendMessage(ChatColor.GREEN + "Crate created!");
			}
			else
			{
				player.sendMessage(ChatColor.RED + "/dropcrate create <Name> <Type, Kit or Crate>");
			}
		}
		else if(args[0].equalsIgnoreCase("additem"))
		{
			if(args.length < 3)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate additem <Crate Name> <item Chance>");
				player.sendMessage(ChatColor.RED + "Adds item that is in your hand to the crate");
			}
			else
			{
				// An empty hand (null or AIR) can't become a drop.
				if(player.getItemInHand() == null || player.getItemInHand().getType() == Material.AIR)
				{
					player.sendMessage(ChatColor.RED + "You cannot use this as a item to drop!");
					return true;
				}
				File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				
				if(!file.exists() || !isInCrateFolder(file))
				{
					player.sendMessage(ChatColor.RED + "That crate does not exist!");
					return true;
				}
				
				ItemStack item = player.getItemInHand();
				ItemMeta itemMeta = item.getItemMeta();
				// The count is read before it is incremented, so the first item goes under
				// Crate.Items.0 and Count becomes 1, then the second goes under Crate.Items.1 and
				// Count becomes 2.
				int itemCount = config.getInt("Crate.Items.Count");
				String itemName = item.getItemMeta().getDisplayName();
				if(item.getItemMeta().getDisplayName() == null)
				{
					itemName = item.getItemMeta().getDisplayName();
				}
				else
				{
					itemName = item.getItemMeta().getDisplayName();
				}
					
				
				config.set("Crate.Items.Count", config.getInt("Crate.Items.Count") + 1);
				
				// Name.Boolean records whether Name.Name was written for this entry.
				if(itemMeta.hasDisplayName())
				{
					config.set("Crate.Items." + itemCount + ".Name.Boolean", true);
					config.set("Crate.Items." + itemCount + ".Name.Name", itemName);
				}
				else
				{
					config.set("Crate.Items." + itemCount + ".Name.Boolean", false);
				}
				config.set("Crate.Items." + itemCount + ".Material", item.getTypeId());
				// The data byte is stored next to the type id to separate variants that share an
				// id.
				config.set("Crate.Items." + itemCount + ".Data", item.getData().getData());
				config.set("Crate.Items." + itemCount + ".Amount2Drop", item.getAmount());
				// A chance that isn't an integer throws NumberFormatException here, before save,
				// so nothing reaches the file.
				config.set("Crate.Items." + itemCount + ".Chance", Integer.parseInt(args[2]));
				
				// The material name is used only for the reply message; it is never written to the
				// file.
				if(itemName == null)
				{
					itemName = item.getType().toString();
				}
				
				try 
				{
					config.save(file);
					player.sendMessage(ChatColor.GREEN + "" + item.getAmount() + "x " + itemName + " has been set to drop!");
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}	
		}
		else if(args[0].equalsIgnoreCase("setkey"))
		{
			if(args.length < 2)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate setkey <CrateName>");
				return true;
			}
			
			File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// The key's type comes from the held item. Its name is rebuilt from the crate name in
			// the same format create uses.
			ItemStack item = player.getItemInHand();
			
			if(!file.exists() || !isInCrateFolder(file))
			{
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			config.set("Crate.Key.Name", ChatColor.translateAlternateColorCodes('&', "&8[&b" + args[1] + " Crate Key&8]"));
			config.set("Crate.Key.ID", item.getTypeId());
			
			try 
			{
				config.save(file);
				player.sendMessage(ChatColor.GREEN + "Key has been set to " + args[1]);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		else if(args[0].equalsIgnoreCase("givekey"))
		{
			if(args.length < 3)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate givekey <player> <crate>");
				return true;
			}
			
			// Here the player name comes first and the crate name second, unlike the other
			// subcommands.
			File file = new File("plugins//DropCrate//Crates//" + args[2] + ".yml");
			if(!file.exists() || !isInCrateFolder(file))
			{
				player.sendMessage(ChatColor.RED + "That crate doesnt exist!");
				return true;
			}
			
			if(Bukkit.getPlayer(args[1]) == null)
			{
				player.sendMessage(ChatColor.RED + "That player is not online!");
				return true;
			}
			
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// The stack's type and display name come from the crate file's Key.ID and Key.Name.
			ItemStack key = new ItemStack(Material.STONE);
			ItemMeta keyMeta = key.getItemMeta();
			key.setTypeId(config.getInt("Crate.Key.ID"));
			keyMeta.setDisplayName(config.getString("Crate.Key.Name"));
			key.setItemMeta(keyMeta);
			
			// The optional fourth argument adds the same stack that many times, so 3 means three
			// addItem calls. Neither path sends a reply.
			if(args.length == 4)
			{
				int amount = Integer.parseInt(args[3]);
				for(int i = 0; i < amount; i++)
				{
					Bukkit.getPlayer(args[1]).getInventory().addItem(key);
				}
				return true;
			}
			else
			{
				Bukkit.getPlayer(args[1]).getInventory().addItem(key);
			}
		}
		else if(args[0].equalsIgnoreCase("setcrate"))
		{
			if(args.length < 3)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate setBlock <Crate> <BlockID>|<#hand>");
				return true;
			}
			
			File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			if(!file.exists() || !isInCrateFolder(file))
			{
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			
			// "#hand" takes the held item's type id. Any other value is parsed as a numeric id.
			if(args[2].equalsIgnoreCase("#hand"))
			{
				ItemStack item = player.getItemInHand();
				config.set("Crate.Crate", item.getTypeId());
				player.sendMessage(ChatColor.GREEN + "The crate block is now " + item.getType());
				
				try 
				{
					config.save(file);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				return true;
			}
			
			config.set("Crate.Crate", Integer.parseInt(args[2]));
			
			// The item is created only to turn the numeric id into a material name for the reply.
			ItemStack item = new ItemStack(Material.AIR);
			item.setTypeId(Integer.parseInt(args[2]));
			
			player.sendMessage(ChatColor.GREEN + "The crate block is now " + item.getType());
			
			try 
			{
				config.save(file);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		else if(args[0].equalsIgnoreCase("list"))
		{
			player.sendMessage(ChatColor.LIGHT_PURPLE + " Crate List: ");
			for(int i = 0; i < Main.crates.size(); i++)
			{
				String crate = Main.crates.get(i);
				File file = new File("plugins//DropCrate//Crates//" + crate + ".yml");
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				
				// Each crate's type is read from its own file. If a listed name has no file,
				// getString returns null and "null" is printed.
				player.sendMessage(ChatColor.AQUA + " " + crate + ": " + config.getString("Crate.Type"));
			}
		}
		else if(args[0].equalsIgnoreCase("delete"))
		{
			if(args.length < 2)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate delete <Crate>");
				return true;
			}
			
			File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
			
			if(!file.exists() || !isInCrateFolder(file))
			{
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			
			file.delete();
			// The name is removed by exact string match, so it must have the same case as when it
			// was added.
			Main.crates.remove(args[1]);
		}
		else if(args[0].equalsIgnoreCase("dropitemsonopen"))
		{
			if(args.length < 3)
			{
				player.sendMessage(ChatColor.RED + "/dropcrate dropitemsonopen <Crate> <true/false>");
				return true;
			}
			
			File file = new File("plugins//DropCrate//Crates//" + args[1] + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			if(!file.exists() || !isInCrateFolder(file))
			{
				player.sendMessage(ChatColor.RED + "That crate does not exist!");
				return true;
			}
			
			// A value other than true or false leaves DropItems unchanged, but the file is still
			// saved.
			if(args[2].equalsIgnoreCase("true"))
			{
				config.set("Crate.DropItems", "TRUE");
				player.sendMessage(ChatColor.GREEN + args[1] + " will now drop items on open!");
			}
			else if(args[2].equalsIgnoreCase("false"))
			{
				config.set("Crate.DropItems", "FALSE");
				player.sendMessage(ChatColor.GREEN + args[1] + " will not drop items on open!");
			}
			
			try 
			{
				config.save(file);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Canonical paths resolve ".." and links. Requiring the base folder plus a separator as the
	 * prefix rejects names like "../crates" and sibling folders such as "CratesX". If the path
	 * can't be resolved, the name is treated as outside the folder.
	 */
	private static boolean isInCrateFolder(File file)
	{
		try
		{
			String base = new File("plugins//DropCrate//Crates").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
