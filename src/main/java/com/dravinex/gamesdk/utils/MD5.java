package com.dravinex.gamesdk.utils;

import java.security.MessageDigest;

public class MD5 {
	/** The MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
