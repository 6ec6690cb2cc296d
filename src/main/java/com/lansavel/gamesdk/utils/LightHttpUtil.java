/*
 * Returns a new LiteHttp client, bound to the application context, on every call.
 */
package com.lansavel.gamesdk.utils;

import android.content.Context;

import com.litesuits.http.LiteHttp;

public class LightHttpUtil {
	public static LiteHttp initLiteHttp(Context context) {
		return new LiteHttp(context.getApplicationContext());
	}
}
