package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppsFlyer (a tracking service, not rebuilt): it logs each event locally. */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	/**
	 * Only writes to the log and ignores the dev key; the AppsFlyer SDK starts sending data to
	 * AppsFlyer's servers.
	 */
	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking");
	}

	public void setCurrencyCode(String currencyCode) {
		Log.i(TAG, "currency " + currencyCode);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "event " + eventName + " " + eventValues);
	}
}
