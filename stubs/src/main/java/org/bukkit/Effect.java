// A stand-in for the Bukkit server API, not the real one.
package org.bukkit;

public enum Effect {
	NOTE, HAPPY_VILLAGER
}
