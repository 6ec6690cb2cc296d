package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for the Facebook SDK's event logger: it logs each event locally. */
public class AppEventsLogger {
	private static final String TAG = "FacebookEvents";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		Log.i(TAG, "activateApp");
	}

	/**
	 * Nothing reaches Facebook in this stub, unlike the SDK, which sends these events to Facebook.
	 */
	public void logEvent(String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Log.i(TAG, "purchase " + amount + " " + currency);
	}
}
