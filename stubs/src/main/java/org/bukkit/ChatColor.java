// Stand-in for the Minecraft server's plug-in API: chat colour codes.
package org.bukkit;

/**
 * Seven colours only; Bukkit's ChatColor has every colour and format.
 */
public enum ChatColor {
	DARK_RED('4'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), RESET('r');

	public static final char COLOR_CHAR = '\u00a7';
	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "" + COLOR_CHAR + code; }

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fk-orA-FK-OR])", COLOR_CHAR + "$1");
	}
}
