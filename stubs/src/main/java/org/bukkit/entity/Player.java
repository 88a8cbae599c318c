// A stand-in for the Bukkit server API, not the real one.
// A player prints each message it is sent, colour codes stripped, and keeps it in messages.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
	public final List<String> messages = new ArrayList<>();
	private final String name;
	private final boolean op;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, boolean op, Location location) {
		super(location, EntityType.PLAYER);
		this.name = name;
		this.op = op;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItem(inventory.getHeldItemSlot());
	}

	@Override
	public void sendMessage(String message) {
		String text = ChatColor.stripColor(message);
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}
}
