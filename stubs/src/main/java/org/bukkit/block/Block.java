// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
	private final Location location;
	private final Material type;

	public Block(Location location, Material type) {
		this.location = location;
		this.type = type;
	}

	public Location getLocation() {
		return location.clone();
	}

	public Material getType() {
		return type;
	}
}
