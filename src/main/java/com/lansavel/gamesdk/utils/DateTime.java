package com.lansavel.gamesdk.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTime {
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The server's time string ("yyyy-MM-dd HH:mm:ss") in milliseconds; 0 when it can't be read. */
	public static long getLongTime(String time) {
		try {
			return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
