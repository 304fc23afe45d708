package com.calraria.game.tool;

public class StringFormatManager {
	/**
	 * Pads s on the left with zeros up to length, e.g. "150", 9 gives "000000150". A longer s is
	 * returned as it is.
	 */
	public static String fillZero(String s, int length) {
		StringBuilder result = new StringBuilder(s);
		while (result.length() < length) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}
