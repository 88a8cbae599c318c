// A stand-in for the Bukkit server API, not the real one.
// One flat world of stone up to y = TOP. Sounds, effects, explosions and drops are only recorded, as text
// lines in records (the dropped stacks also in drops), for a test or the console to read.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class World {
	public static final int TOP = 63;
	public final List<Entity> entities = new ArrayList<>();
	public final List<String> records = new ArrayList<>();
	public final List<ItemStack> drops = new ArrayList<>();

	public Block getHighestBlockAt(Location location) {
		return new Block(new Location(this, location.getBlockX(), TOP, location.getBlockZ()), Material.STONE);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return type == EntityType.ARMOR_STAND ? new ArmorStand(location) : new Entity(location, type);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		records.add("sound " + sound);
	}

	public void playEffect(Location location, Effect effect, int data) {
		records.add("effect " + effect);
	}

	public void createExplosion(Location location, float power) {
		records.add("explosion of power " + power + " at " + location);
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		drops.add(item.clone());
		records.add("drop " + item + " at " + location);
	}

	public void tick() {
		for (Entity entity : entities) {
			entity.tick();
		}
	}
}
