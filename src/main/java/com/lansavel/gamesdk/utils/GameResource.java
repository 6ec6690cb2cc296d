package com.lansavel.gamesdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package, so the SDK needs no R of its own.
 */
public class GameResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringResourceByName(Context context, String name) {
		return context.getString(getIdByName(context, "string", name));
	}
}
