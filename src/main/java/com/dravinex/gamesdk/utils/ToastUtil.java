/*
 * Shows short toasts from plain text, a string resource id, or a server state code mapped to a
 * message resource.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.dravinex.gamesdk.api.ServerConstants;

public class ToastUtil {
	public static void toastStr(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastFromResId(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int where) {

		// Codes absent from message_map fall back to the message stored for R_UNKNOWN_ERROR.
		if (ServerConstants.message_map.containsKey(where)) {
			Toast.makeText(context, ServerConstants.message_map.get(where).intValue(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, ServerConstants.message_map.get(ServerConstants.StateCode.R_UNKNOWN_ERROR).intValue(), Toast.LENGTH_SHORT).show();
		}

	}
}
