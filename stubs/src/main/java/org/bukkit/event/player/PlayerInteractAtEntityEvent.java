// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent {
	private final Player player;
	private final Entity clicked;

	public PlayerInteractAtEntityEvent(Player player, Entity clicked) {
		this.player = player;
		this.clicked = clicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Entity getRightClicked() {
		return clicked;
	}

	/** Nothing here follows a right-click on an entity, so there is nothing to cancel. */
	public void setCancelled(boolean cancelled) {
	}
}
