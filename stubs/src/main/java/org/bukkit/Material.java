// A stand-in for the Bukkit server API, not the real one.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), CHEST(54), ENDER_CHEST(130), TRIPWIRE_HOOK(131), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266),
	DIAMOND_SWORD(276), GOLDEN_APPLE(322);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
