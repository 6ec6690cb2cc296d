package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not rebuilt). It shows a plain
 * panel that marks the game's place, takes the lifecycle calls that the activity hands it, and on
 * its first resume runs GameScripts, which makes the calls that the game's scripts would make.
 */
public class UnityPlayer extends FrameLayout {
	public static final String LOG_TAG = "UnityPlayer";
	public static Activity currentActivity;

	private final Activity mActivity;
	private boolean mStarted = false;

	public UnityPlayer(Activity activity) {
		super(activity);
		mActivity = activity;
		currentActivity = activity;
		setBackgroundColor(Color.rgb(24, 40, 72));
		TextView label = new TextView(activity);
		label.setText("Unity player: the game runs here");
		label.setTextColor(Color.WHITE);
		label.setTextSize(20);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Log.i(LOG_TAG, "player created");
	}

	public void resume() {
		Log.i(LOG_TAG, "resume");
		if (!mStarted) {
			mStarted = true;
			post(new Runnable() {
				@Override
				public void run() {
					GameScripts.start(mActivity);
				}
			});
		}
	}

	public void pause() {
		Log.i(LOG_TAG, "pause");
	}

	public void quit() {
		Log.i(LOG_TAG, "quit");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(LOG_TAG, "focus " + hasFocus);
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "configuration " + newConfig.orientation);
	}
}
