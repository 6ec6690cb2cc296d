package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Keeps the float logo shown while the service runs. The time count folds an open menu back into
 * the logo when it has not been touched for MENU_TIMEOUT milliseconds.
 */
public class FloatWindowService extends Service {
	public static final long MENU_TIMEOUT = 5000;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static FloatWindowService running;

	private static final Runnable foldMenu = new Runnable() {
		@Override
		public void run() {
			if (running == null) {
				return;
			}
			FloatWindowManager manager = FloatWindowManager.getInstance(running);
			if (manager.isMenuWindowShowing()) {
				Point lastPoint = manager.getMenuWindowLocation();
				manager.removeMenuWindow();
				manager.createLogoWindow(running, lastPoint);
			}
		}
	};

	public static void beginTimeCount() {
		handler.removeCallbacks(foldMenu);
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
		FloatWindowManager.getInstance(this).createLogoWindow(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		endTimeCount();
		running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
