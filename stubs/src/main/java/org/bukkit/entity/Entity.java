// A stand-in for the Bukkit server API, not the real one.
// An entity with gravity falls one block a server tick until it stands on the world's top block.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private static final int GROUND = World.TOP + 1;
	private final EntityType type;
	private Location location;
	private String customName;
	private boolean gravity = true;
	private boolean dead;

	public Entity(Location location, EntityType type) {
		this.location = location.clone();
		this.type = type;
		location.getWorld().entities.add(this);
	}

	public String getName() {
		return customName == null ? type.name() : customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	/** Nothing here renders a name tag. */
	public void setCustomNameVisible(boolean visible) {
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Returns nothing here, where Bukkit's teleport returns whether it worked.
	 */
	public void teleport(Location location) {
		this.location = location.clone();
	}

	/**
	 * Only height counts: any y at or below GROUND is ground, unlike Bukkit, which asks the
	 * server's physics.
	 */
	public boolean isOnGround() {
		return location.getY() <= GROUND;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
		getWorld().entities.remove(this);
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> nearby = new ArrayList<>();
		for (Entity other : getWorld().entities) {
			if (other != this && Math.abs(other.location.getX() - location.getX()) <= x
					&& Math.abs(other.location.getY() - location.getY()) <= y
					&& Math.abs(other.location.getZ() - location.getZ()) <= z) {
				nearby.add(other);
			}
		}
		return nearby;
	}

	/** One server tick. */
	public void tick() {
		if (gravity && !isOnGround()) {
			location.setY(Math.max(GROUND, location.getY() - 1));
		}
	}

	@Override
	public String toString() {
		return type + " \"" + ChatColor.stripColor(getName()) + "\" at " + location;
	}
}
