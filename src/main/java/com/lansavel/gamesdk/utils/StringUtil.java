package com.lansavel.gamesdk.utils;

public class StringUtil {
	/** A string is fine when it holds more than white space. */
	public static boolean isFine(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isFineAll(String... strings) {
		for (String s : strings) {
			if (!isFine(s)) {
				return false;
			}
		}
		return true;
	}
}
