// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.inventory;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];
	private int held;

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		held = slot;
	}

	/** Each stack joins a similar one, or a copy of it takes the first empty slot; with no room it is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = first(item);
			if (slot >= 0) {
				slots[slot].setAmount(slots[slot].getAmount() + item.getAmount());
			} else if ((slot = first(null)) >= 0) {
				slots[slot] = item.clone();
			}
		}
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < slots.length; i++) {
			if (item.equals(slots[i])) {
				slots[i] = null;
			}
		}
	}

	/** Takes the amount of each stack from similar stacks, first slot first. */
	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int left = item.getAmount(), slot; left > 0 && (slot = first(item)) >= 0; ) {
				int taken = Math.min(left, slots[slot].getAmount());
				left -= taken;
				slots[slot].setAmount(slots[slot].getAmount() - taken);
				if (slots[slot].getAmount() == 0) {
					slots[slot] = null;
				}
			}
		}
	}

	/** The first slot with a stack similar to item, or the first empty slot where item is null. */
	private int first(ItemStack item) {
		for (int i = 0; i < slots.length; i++) {
			if (item == null ? slots[i] == null : item.isSimilar(slots[i])) {
				return i;
			}
		}
		return -1;
	}
}
