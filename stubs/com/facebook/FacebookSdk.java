package com.facebook;

import android.content.Context;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class FacebookSdk {
	private static boolean initialized;

	public static void sdkInitialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
