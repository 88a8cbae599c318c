// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private int typeId;
	private int amount = 1;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		typeId = type.getId();
	}

	public Material getType() {
		return Material.getMaterial(typeId);
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * Gives a meta for every type, AIR too, where Bukkit gives null for AIR.
	 */
	public ItemMeta getItemMeta() {
		return meta.clone();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}

	/** Nothing here sets a data value, so every stack has 0. */
	public MaterialData getData() {
		return new MaterialData((byte) 0);
	}

	/** The same type and meta, whatever the amount. */
	public boolean isSimilar(ItemStack other) {
		// Unlike Bukkit, durability is not compared, since stacks here have none.
		return other != null && typeId == other.typeId && meta.equals(other.meta);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(typeId, amount, meta);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(Material.AIR);
		copy.typeId = typeId;
		copy.amount = amount;
		copy.meta = meta.clone();
		return copy;
	}

	@Override
	public String toString() {
		return amount + "x " + (getType() == null ? "#" + typeId : getType()) + meta;
	}
}
