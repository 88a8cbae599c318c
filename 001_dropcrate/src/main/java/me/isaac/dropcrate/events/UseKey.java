/*
 * Plays out a crate in the world, matching key, crate and file only through name text. Using a
 * named item whose stripped name matches a crate file spends one key and spawns an invisible,
 * named armour stand wearing the crate block. A repeating task spins that stand and shows notes
 * and particles until it dies. Right-clicking the stand removes it and releases the crate's items.
 * They drop as items when the server package name contains "1_8"; otherwise they appear as
 * invisible "#Item#" stands holding the item. Walking next to such stands moves their items into
 * the walker's inventory and removes them.
 */
package me.isaac.dropcrate.events;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.isaac.dropcrate.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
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

public class UseKey implements Listener{
		
	/**
	 * Owner of the repeating scheduler task started in onUseKey.
	 */
	public Main plugin;
	
	public UseKey(Main pl) {
		plugin = pl;
	}
	
	/**
	 * Same containment check as CreateCrate.crateFile: null for names that resolve outside the
	 * Crates folder or on IOException.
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
	
	@EventHandler
	public void onUseKey(PlayerInteractEvent e) {
		Player player = e.getPlayer();
		ItemStack item = e.getItem();
		if(item == null) {
			return;
		}
		ItemMeta itemMeta = item.getItemMeta();
		String keyName = itemMeta.getDisplayName();
		// Items with no display name are ignored without any message.
		if(keyName == null) {
			return;
		}
		
		// Reverses CreateCrate's key name. "&8[&bGold Crate Key&8]", after colour translation,
		// loses "[" and then " Crate Key" to give §8§bGold§8]. It then loses "]", and stripColor
		// leaves "Gold".
		keyName = keyName.replace("[", "");
		keyName = keyName.replace(" Crate Key", "");
		keyName = keyName.replace("]", "");
		keyName = ChatColor.stripColor(keyName);
		
		// Any named item whose derived name is not an existing crate file gets "That is not key!"
		// and is not consumed.
		File file = crateFile(keyName);
		if(file == null) {
			player.sendMessage(ChatColor.RED + "That is not key!");
			return;
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		if(file.exists() == true) {
			player.sendMessage(ChatColor.GREEN + "You used the " + keyName + " Crate Key!");
			// Uses up one key: the last one is removed from the inventory, and a larger stack is
			// decremented in place.
			if(item.getAmount() == 1) {
				player.getInventory().removeItem(item);
			} else {
				item.setAmount(item.getAmount() - 1);
			}
		} else {
			player.sendMessage(ChatColor.RED + "That is not key!");
			return;
		}
		
		Location initLoc = player.getLocation();
		Location hLoc = player.getLocation();
		
		// Each pass derives hLoc from the player's current location. It is y 256 above the player
		// when the column's highest block is at or below the player, otherwise one block above the
		// player.
		for(int i = player.getLocation().getBlockY(); i < 256; i++) {
			if(player.getWorld().getHighestBlockAt(player.getLocation()).getLocation().getBlockY() <= player.getLocation().getBlockY()) {
				hLoc = new Location(player.getWorld(), player.getLocation().getBlockX(), 256, player.getLocation().getBlockZ());
			} else {
				if(!player.getWorld().getHighestBlockAt(player.getLocation()).getType().equals(Material.AIR)) {
					hLoc = player.getLocation().add(0, 1, 0);
				} else {
					hLoc = player.getLocation().add(0, 1, 0);
				}
			}
		}
		
		ItemStack drop = new ItemStack(Material.STONE);
		drop.setTypeId(config.getInt("Crate.Crate"));
		final ArmorStand stand = (ArmorStand) initLoc.getWorld().spawnEntity(hLoc, EntityType.ARMOR_STAND);
		stand.setHelmet(drop);
		stand.setVisible(false);
		stand.setCanPickupItems(true);
		
		// breakCrate finds this stand by the " Crate]" in this name and recovers the crate name
		// from it.
		stand.setCustomName(ChatColor.translateAlternateColorCodes('&', "&8[&b" + keyName + " Crate&8]"));
		stand.setCustomNameVisible(true);
		final double x = 0;
		final double y = 0;
		final double z = 0;
		
		// A one-element array lets the anonymous task read its own id, which is only known after
		// scheduling returns, so it can cancel itself.
		final int[] taskId = new int[1];
		// Runs every tick from tick 0. Gravity is turned off once the stand is on the ground, and
		// the head's Y angle grows 0.4 rad per tick. Every 20th tick it plays a note and a
		// particle column from 2 above the stand up to y 256 in 0.1 steps. Once the stand is dead,
		// for example after breakCrate removes it, the task cancels itself.
		taskId[0] = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
			double Y = y;
			int timer = 0;
			@Override
			public void run() {
				if(stand.isOnGround() == true) {
					stand.setGravity(false);
				}
				if(stand.isDead() == false) {
					Y = Y + 0.4;
					EulerAngle pose = new EulerAngle(x, Y, z);
					stand.setHeadPose(pose);
					
					timer++;
					
					if(timer >= 20) {	
						stand.getWorld().playSound(stand.getLocation().add(0, 2, 0), Sound.BLOCK_NOTE_HARP, 1.0F, 0.0F);
						stand.getWorld().playEffect(stand.getLocation().add(0, 2, 0), Effect.NOTE, 0);
						
						for(double i = stand.getLocation().add(0, 2, 0).getBlockY(); i < 256; i += 0.1) {
							Location loc = stand.getLocation();
							loc.setY(i);
							stand.getWorld().playEffect(loc, Effect.HAPPY_VILLAGER, 0);
						}
						timer = 0;
					}
				} else {
					Bukkit.getServer().getScheduler().cancelTask(taskId[0]);
				}
			}
		}, 0L, 1);
	}
	
	@EventHandler
	public void breakCrate(PlayerInteractAtEntityEvent e) {
		Entity stand = e.getRightClicked();
		// Names are compared without colour codes; only entities whose name contains " Crate]" are
		// handled.
		String entityName = ChatColor.stripColor(stand.getName());
		
		if(entityName.contains(" Crate]") == true) {
			// Same trimming as for keys: "[Gold Crate]" with colours becomes "Gold". Every "
			// Crate" in the name is removed.
			String crateName = stand.getName();
			crateName = crateName.replace("[", "");
			crateName = crateName.replace(" Crate", "");
			crateName = crateName.replace("]", "");
			crateName = ChatColor.stripColor(crateName);
			
			File file = crateFile(crateName);
			if(file == null || file.exists() == false) {
				return;
			}
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			// Removing the stand lets its spinning task see it as dead and stop. The explosion
			// uses power 0.
			stand.remove();
			
			stand.getWorld().createExplosion(stand.getLocation().add(0, 2, 0), 0);
						
			String name = Bukkit.getServer().getClass().getPackage().getName();
			String version = name.substring(name.lastIndexOf('.') + 1);
			if(version.contains("1_8") == true) {
				// Item i is read from Crate.Items.<i> for i from 0 up to the number of keys under
				// Crate.Items. A missing Lore.Count gives no lore lines, and Amount2Drop single
				// copies are dropped one at a time.
				for(int i = 0; i < config.getConfigurationSection("Crate.Items").getKeys(false).size(); i++) {
					ArrayList<String> lore = new ArrayList<>();
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					item.setTypeId(config.getInt("Crate.Items." + i + ".Material"));
					itemMeta.setDisplayName(config.getString("Crate.Items." + i + ".Name"));
					
					
					for(int y = 0; y < config.getInt("Crate.Items." + i + ".Lore.Count"); y++) {
						lore.add(config.getString("Crate.Items." + i + ".Lore." + y));
					}

					itemMeta.setLore(lore);					
					
					item.setItemMeta(itemMeta);
					for(int y = 0; y < config.getInt("Crate.Items." + i + ".Amount2Drop"); y++) {
						stand.getWorld().dropItemNaturally(stand.getLocation().add(0, 2, 0), item);
					}
				}
				return;
			} else {
			
				for(int i = 0; i < config.getConfigurationSection("Crate.Items").getKeys(false).size(); i++) {
					ArrayList<String> lore = new ArrayList<>();
					ItemStack item = new ItemStack(Material.STONE);
					ItemMeta itemMeta = item.getItemMeta();
					
					item.setTypeId(config.getInt("Crate.Items." + i + ".Material"));
					itemMeta.setDisplayName(config.getString("Crate.Items." + i + ".Name"));
					for(int y = 0; y < config.getInt("Crate.Items." + i + ".Lore.Count"); y++) {
						lore.add(config.getString("Crate.Items." + i + ".Lore." + y));
					}
					itemMeta.setLore(lore);
					item.setItemMeta(itemMeta);
					
					for(int y = 0; y < config.getInt("Crate.Items." + i + ".Amount2Drop"); y++) {
						// Each copy becomes its own invisible stand, one block below the crate
						// stand and offset by x and z in [-2, 2), holding the item in its right
						// arm. EulerAngle values are radians.
						double ranX = random(-2,2);
						double ranZ = random(-2,2);
						EulerAngle rightArm = new EulerAngle(77.0, 0, 0);
						
						ArmorStand stand2 = (ArmorStand)stand.getWorld().spawnEntity(stand.getLocation().add(ranX, -1, ranZ), EntityType.ARMOR_STAND);
						stand2.setArms(true);
						stand2.setRightArmPose(rightArm);
						stand2.setItemInHand(item);
						stand2.setVisible(false);
						
						/* Marks the stand as a dropped crate item
						 * so it can be told apart from other armor stands
						 */
						stand2.setCustomName("#Item#");
						stand2.setCustomNameVisible(false);
					}
				}
			}
		}

	}
	
	@EventHandler
	public void onWalk(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		Location loc = player.getLocation();
		//while player walks collect nearby armor stands named "#Item#" that crates dropped
		
		List<Entity> entities = player.getNearbyEntities(1, 4, 1);
		
		for(Entity entity:entities) {
			// Absolute coordinates are compared per axis, keeping entities less than 1 away in x
			// and z and less than 4 away in y.
			double eX = Math.abs(entity.getLocation().getX());
			double eY = Math.abs(entity.getLocation().getY());
			double eZ = Math.abs(entity.getLocation().getZ());
			
			double plaX = Math.abs(player.getLocation().getX());
			double plaY = Math.abs(player.getLocation().getY());
			double plaZ = Math.abs(player.getLocation().getZ());
			
			if((eX - plaX) < 1 && (eX - plaX) > -1) {
				if((eY - plaY) < 4 && (eY - plaY) > -4) {
					if((eZ - plaZ) < 1 && (eZ - plaZ) > -1) {
						// Only entities named exactly "#Item#" are collected; the cast relies on
						// those being the armour stands spawned by breakCrate.
						if(entity.getName().equals("#Item#") == true) {
							ArmorStand stand = (ArmorStand) entity;
							ItemStack item = stand.getItemInHand();
							player.getInventory().addItem(item);
							player.getWorld().playSound(loc, Sound.ENTITY_ITEM_PICKUP, 1.0F, 1.0F);
							stand.remove();
						}
					}
				}
			}				
		}		
	}
	
	public static double random(double min, double max) {
		   // random double from min (inclusive) to max (exclusive)
		   double randomNum = (Math.random() * (max - min)) + min;

		   return(randomNum);
	}
}
