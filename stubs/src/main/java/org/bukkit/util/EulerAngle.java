// A stand-in for the Bukkit server API, not the real one.
// Only made and handed to an armor stand, which does not model poses.
package org.bukkit.util;

public class EulerAngle {
	public EulerAngle(double x, double y, double z) {
	}
}
