// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only four of Bukkit's colours exist here.
	 */
	DARK_RED('4'), RED('c'), GREEN('a'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
