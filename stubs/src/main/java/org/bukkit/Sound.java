// A stand-in for the Bukkit server API, not the real one.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_HARP, ENTITY_ITEM_PICKUP
}
