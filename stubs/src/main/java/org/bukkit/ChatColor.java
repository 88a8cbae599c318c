// A stand-in for the Bukkit server API, not the real one.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	/**
	 * Only six colors here; the Bukkit enum holds every code.
	 */
	DARK_BLUE('1'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d');

	private static final String CODES = "[0-9a-fk-or]";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(" + CODES + ")", Pattern.CASE_INSENSITIVE)
				.matcher(text).replaceAll(match -> "\u00a7" + match.group(1).toLowerCase());
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7" + CODES, "");
	}
}
