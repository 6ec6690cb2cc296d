package com.dravinex.gamesdk;

import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.dnl.lansavel.start.Servers;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.view.FloatViewManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Each ZQ test starts TestActivity as in a new process: the SDK's singletons start empty. */
class ZqProcess {
	static TestActivity start() throws Exception {
		Screens.device();
		Servers.ensureStarted();
		Field config = ZQConfig.class.getDeclaredField("zqConfig");
		config.setAccessible(true);
		config.set(null, null);
		ZQApiClient.getInstance().setLoginAccount(null);
		Field floats = FloatViewManager.class.getDeclaredField("defaultInstance");
		floats.setAccessible(true);
		floats.set(null, null);
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		// init's advertising id task and OnOpen call use the SDK's one HTTP client: let them end.
		Screens.run(1000);
		Screens.startServices();
		return test;
	}
}
