// A stand-in for the Bukkit server API, not the real one.
// Poses, arms and picking up are not modelled: nothing here renders a stand or lets it pick up items.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends Entity {
	private ItemStack helmet;
	private ItemStack itemInHand;
	private boolean visible = true;

	public ArmorStand(Location location) {
		super(location, EntityType.ARMOR_STAND);
	}

	public ItemStack getHelmet() {
		return helmet;
	}

	public void setHelmet(ItemStack helmet) {
		this.helmet = helmet;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setCanPickupItems(boolean pickup) {
	}

	public void setArms(boolean arms) {
	}

	public void setHeadPose(EulerAngle pose) {
	}

	public void setRightArmPose(EulerAngle pose) {
	}

	@Override
	public String toString() {
		return super.toString() + (visible ? "" : ", invisible") + (helmet == null ? "" : ", wears " + helmet)
				+ (itemInHand == null ? "" : ", holds " + itemInHand);
	}
}
