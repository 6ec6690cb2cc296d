/*
 * Watches the ticket in the SP preferences: a non-empty ticket shows the logo, and an empty or
 * missing one removes the menu and the logo. A static reference to the running service and one
 * static Runnable on the main looper carry the fold timer, so callers can start, restart or stop
 * it without holding the service.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Shows the float logo while a user is signed in (a ticket is stored) and removes the float
 * windows when the ticket is cleared. The time count folds an open menu back into the logo when it
 * has not been touched for MENU_TIMEOUT milliseconds.
 */
public class FloatWindowService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final long MENU_TIMEOUT = 5000;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null before the first start and after onDestroy; the fold step then does nothing.
	 */
	private static FloatWindowService running;
	private SharedPreferences preferences;

	private static final Runnable foldMenu = new Runnable() {
		@Override
		public void run() {
			if (running == null) {
				return;
			}
			FloatWindowManager manager = FloatWindowManager.getInstance(running);
			if (manager.isMenuWindowShowing()) {
				Point lastPoint = manager.getMenuWindowLocation();
				// Takes the menu's position before removing it, so the logo reappears at the same
				// place.
				manager.removeMenuWindow();
				manager.createLogoWindow(manager.getCurrentContext(), lastPoint);
			}
		}
	};

	public static void beginTimeCount() {
		handler.removeCallbacks(foldMenu);
		// Removing first keeps at most one fold pending, so each call restarts the full timeout.
		handler.postDelayed(foldMenu, MENU_TIMEOUT);
	}

	public static void resetTimeCount() {
		beginTimeCount();
	}

	public static void endTimeCount() {
		handler.removeCallbacks(foldMenu);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = this;
		if (preferences == null) {
			preferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
			// Registered only once, however many start commands arrive.
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
		// Applies the stored ticket at once, because the listener only hears later changes.
		onSharedPreferenceChanged(preferences, "ticket");
		return START_NOT_STICKY;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (!"ticket".equals(key)) {
			return;
		}
		FloatWindowManager manager = FloatWindowManager.getInstance(this);
		if (sharedPreferences.getString("ticket", "").length() > 0) {
			manager.createLogoWindow(manager.getCurrentContext());
		} else {
			manager.removeMenuWindow();
			manager.removeLogoWindow();
		}
	}

	@Override
	public void onDestroy() {
		// Keeps a pending fold from running after the service is destroyed.
		endTimeCount();
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
