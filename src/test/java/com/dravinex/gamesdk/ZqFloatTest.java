package com.dravinex.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.activity.ZqGirlInforActivity;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.view.FloatViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ZqFloatTest {
	private TestActivity test;
	private FloatViewManager floats;

	@Before
	public void setUp() throws Exception {
		test = ZqProcess.start();
		Screens.onTop(test);
		floats = FloatViewManager.getInstance(test);
	}

	private void showFloatView() throws Exception {
		test.showFloatView(null);
		Screens.startServices();
	}

	@Test
	public void showsOnlyWhileLoggedInAndOpensTheUserCenterAndTheGirl() throws Exception {
		showFloatView();
		Screens.run(1500);
		assertFalse("no float view while logged out", floats.isWindowShowing());

		String email = "f" + System.nanoTime() % 100000000 + "@zq.test";
		ZQApiClient.getInstance().setLoginAccount(ZQApiClient.getInstance().register(email, "secret12", "F" + System.nanoTime() % 100000, "", ""));
		runUntil(floats::isWindowShowing);
		runUntil(() -> floats.getZqGirlData() != null && "Lily".equals(floats.getZqGirlData().getSname()));

		floats.showOpenMenu();
		click("zq_girl_btn_1");
		assertEquals(ZQUserActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		floats.showOpenMenu();
		click("zq_girl_btn_2");
		assertEquals(ZqGirlInforActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

		test.hideFloatView(null);
		Screens.startServices();
		runUntil(() -> !floats.isWindowShowing());
	}

	private void click(String id) throws Exception {
		java.lang.reflect.Field right = FloatViewManager.class.getDeclaredField("zqGirlRightFloatView");
		right.setAccessible(true);
		Screens.click((View) right.get(floats), id);
	}
}
