/*
 * Builds the launcher activity on a prepared device and checks that the first child of its content
 * view is a UnityPlayer that is shown.
 */
package com.dravinex.dnl.lansavel;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dravinex.dnl.lansavel.start.Screens;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dravinex.dnl.lansavel.start.AppRunner;

@RunWith(AppRunner.class)
public class UnityPlayerActivityTest {
	@Test
	public void launcherShowsThePlayer() {
		// Sets mounted storage, a package signature and a device id before the activity is built.
		Screens.device();
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(0).isShown());
	}
}
