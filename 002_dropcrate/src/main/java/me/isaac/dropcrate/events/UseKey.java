/*
 * Turns named crate keys into falling crates and opens them into rewards. onUseKey reads the key's
 * display name, loads the matching YAML file from the Crates folder through crateFile and consumes
 * one key. It then spawns an invisible armor stand wearing the crate block and starts a per-tick
 * task that spins it and draws a particle beam. breakCrate recognises that stand by its custom
 * name, reloads the same file and pays out either every listed item (KIT) or one weighted pick
 * (CRATE). Where the server version lacks "1_8", dropped KIT items become hidden "#Item#" stands
 * that onWalk hands to a player walking close.
 */
package me.isaac.dropcrate.events;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.isaac.dropcrate.Main;
import me.isaac.dropcrate.RandomCollection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;

public class UseKey implements Listener {
	public Main plugin;

	public UseKey(Main pl) {
		this.plugin = pl;
	}

	@EventHandler
	public void onUseKey(PlayerInteractEvent e) {
		if (e.getItem() == null) {
			return;
		}

		Player player = e.getPlayer();
		ItemStack item = e.getItem();
		ItemMeta itemMeta = item.getItemMeta();
		// An item without meta or a display name cannot be a key, so the click is ignored.
		if (itemMeta == null || !itemMeta.hasDisplayName()) {
			return;
		}
		String keyName = itemMeta.getDisplayName();
		// Strips the brackets, the " Crate Key" suffix and colour codes, so "[Gold Crate Key]"
		// becomes "Gold", which selects Gold.yml.
		keyName = keyName.replace("[", "");
		keyName = keyName.replace(" Crate Key", "");
		keyName = keyName.replace("]", "");
		keyName = ChatColor.stripColor(keyName);

		// crateFile gives null when the name would resolve outside the Crates folder.
		File file = crateFile(keyName);
		if (file == null) {
			return;
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

		if (!file.exists()) {
			return;
		} else {

			player.sendMessage(ChatColor.GREEN + "You used the " + keyName + " Crate Key!");
			// A single key is removed outright, while a larger stack only loses one.
			if (item.getAmount() == 1) {
				player.getInventory().removeItem(item);
			} else {
				item.setAmount(item.getAmount() - 1);
			}
			
			Location location = player.getLocation();
			Location maxHeight = player.getLocation();
			
			// Each pass from the player's block Y up to 255 draws new offsets within ±5 and
			// overwrites maxHeight, so only the last pass reaches the spawn. At Y 256 or above the
			// loop never runs and the crate spawns at the player.
			for(int i = player.getLocation().getBlockY(); i < 256; i++) {
					
				double ranX = random(-5,5);
				double ranZ = random(-5,5);
			
				if(player.getWorld().getHighestBlockAt(player.getLocation()).getLocation().getBlockY() <= player.getLocation().getBlockY())
				{
					// Open sky above the player: drop the crate from the top of the world
					maxHeight = new Location(player.getWorld(), player.getLocation().add(ranX, 0, 0).getX(), 256, player.getLocation().add(0, 0, ranZ).getZ());
				}else {
					// Under cover, both branches spawn one block above the player, shifted by the
					// random X and Z.
					if(!player.getWorld().getHighestBlockAt(player.getLocation()).getType().equals(Material.AIR)) {
						maxHeight = player.getLocation().add(ranX, 1, ranZ);
					}else {
						maxHeight = player.getLocation().add(ranX, 1, ranZ);
						
					}
				}
			}
			
			ItemStack crateBlock = new ItemStack(Material.STONE);
			// The helmet block is chosen by the numeric id stored under Crate.Crate.
			crateBlock.setTypeId(config.getInt("Crate.Crate")); 
			ArmorStand crate = (ArmorStand)location.getWorld().spawnEntity(maxHeight, EntityType.ARMOR_STAND);
			crate.setHelmet(crateBlock);
			crate.setVisible(false);
			crate.setCanPickupItems(true);
			// breakCrate finds crates by the " Crate]" ending of this name once colours are
			// stripped.
			crate.setCustomName(ChatColor.translateAlternateColorCodes('&', "&8["+"&b"+keyName+" Crate&8]"));
			crate.setCustomNameVisible(true);
			
			double x = 0;
			double y = 0;
			double z = 0;
			// The id is only known after scheduling, so a one-element array lets the anonymous
			// task read it and cancel itself.
			int[] taskId = new int[1];
			taskId[0] = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
				 double Y = y; int timer = 0;
				 public void run() {
					 // Gravity is switched off once the crate lands, so it stays where it fell.
					 if (crate.isOnGround()) {
						 crate.setGravity(false);
					 }
					 // Once the crate is broken or removed the task cancels itself, so it stops
					 // running.
					 if (crate.isDead() == true) { Bukkit.getServer().getScheduler().cancelTask(taskId[0]); return; }
					 // The head turns 0.4 radians more every tick.
					 Y = Y + 0.4;

					 EulerAngle pose = new EulerAngle(x, Y, z);
					 crate.setHeadPose(pose);
					 timer = timer + 1;
					 // Every 20 ticks draw a particle beam from the crate up to the sky
					 if(timer >= 20) { 
						 // With a crate at Y 70 the beam starts at 72 and steps 0.1 up to 256,
						 // which plays 1840 effects.
						 for(double i = crate.getLocation().add(0, 2, 0).getBlockY();i<256; i=i+0.1) {
							Location loc = crate.getLocation();
							loc.setY(i);
							crate.getWorld().playEffect(loc, Effect.HAPPY_VILLAGER, 0);
						 }
					 timer = 0; }
			}}, 0L, 1L);
		}
	}
	
	@EventHandler
	public void breakCrate(PlayerInteractAtEntityEvent e) {
		Player player = e.getPlayer();
		Entity entity = e.getRightClicked();
		String entityName = ChatColor.stripColor(entity.getName());
		if(entityName.contains(" Crate]")) {
			// Uses the coloured name with " Crate" removed, so "[Gold Crate]" yields "Gold" and
			// the same file as the key.
			String crateName = entity.getName();
			crateName = crateName.replace("[", "");
			crateName = crateName.replace(" Crate", "");
			crateName = crateName.replace("]", "");
			crateName = ChatColor.stripColor(crateName);
			File file = crateFile(crateName);
			if (file == null || !file.exists()) {
				return;
			}
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			
			// The stand is removed, and a power-0 explosion plays above it before any reward is
			// built.
			entity.remove();
			entity.getWorld().createExplosion(entity.getLocation().add(0, 2, 0), 0);
			e.setCancelled(true);
			// Server version taken from the CraftBukkit package name
			String name = Bukkit.getServer().getClass().getPackage().getName();
			// A package ending in "v1_8_R3" yields "v1_8_R3", which takes the 1.8 branch.
			String version = name.substring(name.lastIndexOf('.') + 1);
	        if (version.contains("1_8")) {
			if(config.getString("Crate.Type").equals("KIT")) {
				// KIT hands out every entry numbered from 0, each with its lore lines read from
				// Lore.0 up to Lore.Count minus one.
				for(int i=0; i<config.getConfigurationSection("Crate.Items").getKeys(false).size(); i++) {
					ArrayList<String> lore = new ArrayList<String>();
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					item.setTypeId(config.getInt("Crate.Items."+i+".Material"));
					if(config.getBoolean("Crate.Items."+i+".Name.Boolean")==true) {
						itemMeta.setDisplayName(config.getString("Crate.Items."+i+".Name.Name"));
					}
					for(int y=0; y<config.getInt("Crate.Items."+i+".Lore.Count"); y++) {
						lore.add(config.getString("Crate.Items."+i+".Lore."+y));
					}
					itemMeta.setLore(lore);
					item.setItemMeta(itemMeta);
					// The same stack is given Amount2Drop times. A DropItems value other than TRUE
					// or FALSE gives nothing.
					for(int y=0; y<config.getInt("Crate.Items."+i+".Amount2Drop"); y++) {
						if(config.getString("Crate.DropItems").equals("TRUE")) {
							entity.getWorld().dropItemNaturally(entity.getLocation().add(0, 2, 0), item);
						}else if(config.getString("Crate.DropItems").equals("FALSE")) {
							player.getInventory().addItem(item);
						}
					}
				}
			}else if(config.getString("Crate.Type").equals("CRATE")) {
				// The loop below reads one entry fewer than the section has keys, so its last
				// index equals maxNumber. With 5 keys, entries 0 to 3 are added and the draw
				// happens at i = 3.
				int maxNumber = config.getConfigurationSection("Crate.Items").getKeys(false).size()-2;
				RandomCollection<ItemStack> items = new RandomCollection<ItemStack>();
				for(int i=0; i<config.getConfigurationSection("Crate.Items").getKeys(false).size()-1; i++) {
					// A stored Chance of 25 becomes a weight of 2.5.
					double chance = config.getInt("Crate.Items."+i+".Chance")/10.0;
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					item.setTypeId(config.getInt("Crate.Items."+i+".Material"));
					if(config.getBoolean("Crate.Items."+i+".Name.Boolean")==true) {
						itemMeta.setDisplayName(config.getString("Crate.Items."+i+".Name.Name"));
					}
					item.setItemMeta(itemMeta);
					item.setAmount(config.getInt("Crate.Items."+i+".Amount2Drop"));
					items.add(chance, item);
					if(i==maxNumber) {
						// Only one stack is handed out, namely the one returned by next() after
						// every weighted entry has been added.
						player.getInventory().addItem(items.next());
					}
				}
			}
		} else {
			// Builds items as in the 1.8 branch but drops them as armor stands.
			if(config.getString("Crate.Type").equals("KIT")) {
				for(int i=0; i<config.getConfigurationSection("Crate.Items").getKeys(false).size(); i++) {
					ArrayList<String> lore = new ArrayList<String>();
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					item.setTypeId(config.getInt("Crate.Items."+i+".Material"));
					if(config.getBoolean("Crate.Items."+i+".Name.Boolean")==true) {
						itemMeta.setDisplayName(config.getString("Crate.Items."+i+".Name.Name"));
					}
					item.setItemMeta(itemMeta);
					for(int y=0; y<config.getInt("Crate.Items."+i+".Lore.Count"); y++) {
						lore.add(config.getString("Crate.Items."+i+".Lore."+y));
					}
					itemMeta.setLore(lore);
					item.setItemMeta(itemMeta);
					
					for(int y=0; y<config.getInt("Crate.Items."+i+".Amount2Drop"); y++) {
						if(config.getString("Crate.DropItems").equals("TRUE")) {
							// Show the item held by an invisible stand; players pick it up by walking into it
							double ranX = random(-2,2);
							double ranZ = random(-2,2);
							EulerAngle rightArm = new EulerAngle(77,0,0);
							ArmorStand itemStand = (ArmorStand)entity.getWorld().spawnEntity(entity.getLocation().add(ranX, -1, ranZ), EntityType.ARMOR_STAND);
							itemStand.setArms(true);
							itemStand.setRightArmPose(rightArm);
							itemStand.setItemInHand(item);
							itemStand.setVisible(false);
							// onWalk matches this exact name to hand the item over.
							itemStand.setCustomName("#Item#");
							itemStand.setCustomNameVisible(false);
						}else if(config.getString("Crate.DropItems").equals("FALSE")) {
							player.getInventory().addItem(item);
						}
					}
				}
			}else if(config.getString("Crate.Type").equals("CRATE")) {
				int maxNumber = config.getConfigurationSection("Crate.Items").getKeys(false).size()-2;
				RandomCollection<ItemStack> items = new RandomCollection<ItemStack>();
				for(int i=0; i<config.getConfigurationSection("Crate.Items").getKeys(false).size()-1; i++) {
					double chance = config.getInt("Crate.Items."+i+".Chance")/10.0;
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					item.setTypeId(config.getInt("Crate.Items."+i+".Material"));
					String itemName = null;
					// Here Name.Boolean is read as the string "true", and otherwise the display
					// name is set to null.
					if(config.getString("Crate.Items."+i+".Name.Boolean").equals("true")) {
						itemName = config.getString("Crate.Items."+i+".Name.Name");
					}
					itemMeta.setDisplayName(itemName);
					item.setItemMeta(itemMeta);
					item.setAmount(config.getInt("Crate.Items."+i+".Amount2Drop"));
					items.add(chance, item);
					if(i==maxNumber) {
						player.getInventory().addItem(items.next());
						// The collection is emptied after the single draw.
						items.clear();
					}
				}
			}
		}
		}
	}

	@EventHandler
	public void onWalk(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		// Gathers entities within 1 block horizontally and 4 vertically.
		List<Entity> entities = player.getNearbyEntities(1, 4, 1);
		for (Entity entity : entities) {
			double eX = Math.abs(entity.getLocation().getX());
			double eY = Math.abs(entity.getLocation().getY());
			double eZ = Math.abs(entity.getLocation().getZ());
			double plaX = Math.abs(player.getLocation().getX());
			double plaY = Math.abs(player.getLocation().getY());
			double plaZ = Math.abs(player.getLocation().getZ());
			// Compares the absolute values of each coordinate against the same ±1, ±4, ±1 box, and
			// only stands named "#Item#" qualify.
			if (eX - plaX < 1 && eX - plaX > -1 && eY - plaY < 4 && eY - plaY > -4 && eZ - plaZ < 1
					&& eZ - plaZ > -1 && entity.getName().equals("#Item#")) {
				ArmorStand stand = (ArmorStand)entity;
				ItemStack item = stand.getItemInHand();
				player.getInventory().addItem(item);
				// The stand is removed after its item is given, so each stand pays out once.
				stand.remove();
			}
		}
	}

	/**
	 * Resolves "<name>.yml" under plugins/DropCrate/Crates and returns null if its canonical path
	 * leaves that folder, as with "../config", or cannot be resolved.
	 */
	private static File crateFile(String name) {
		File base = new File("plugins//DropCrate//Crates");
		File file = new File("plugins//DropCrate//Crates//" + name + ".yml");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException ex) {
			return null;
		}
		return file;
	}

	/**
	 * Gives a uniform double from min inclusive to max exclusive, e.g. random(-5,5) lies in [-5,
	 * 5).
	 */
	public static double random(double min,double max){
		double randomNum = (Math.random()*(max-min))+min;
		return randomNum;
	}
	/**
	 * The cast truncates toward zero, so a value of -1.7 becomes -1.
	 */
	public static int randomInt(int min,int max){
		int randomNum = (int)((Math.random()*(max-min))+min);
		return randomNum;
	}
}
