// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.entity;

public enum EntityType {
	ARMOR_STAND, PLAYER
}
