/*
 * Checks the floating icon that FloatViewManager shows over the game: it stays hidden with no
 * logged-in account, appears once one is set, opens the user center and the girl info screens from
 * its menu, and moves its window with a drag. Two more tests start FloatWindowService twice and
 * count its queued polling callbacks, and draw the two circular image views. Every test begins
 * with ZqProcess.start, which clears the manager's stored instance before setUp fetches one for
 * the new activity. Private fields of the manager, the service and the framework are read through
 * the field helper.
 */
package com.dravinex.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.activity.ZqGirlInforActivity;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.view.CircleImageView;
import com.dravinex.gamesdk.view.CircularImageView;
import com.dravinex.gamesdk.view.FloatViewManager;
import com.dravinex.gamesdk.view.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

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
		// The activity's request is followed by Screens.startServices so that services it started
		// get to run before the window is checked.
		test.showFloatView(null);
		Screens.startServices();
	}

	@Test
	public void showsOnlyWhileLoggedInAndOpensTheUserCenterAndTheGirl() throws Exception {
		showFloatView();
		// One and a half seconds of run time with no account set gives the icon a chance to appear
		// wrongly before the check.
		Screens.run(1500);
		assertFalse("no float view while logged out", floats.isWindowShowing());

		String email = "f" + System.nanoTime() % 100000000 + "@zq.test";
		// The registered account is set as logged in directly, with no login screen; the icon must
		// appear from that alone.
		ZQApiClient.getInstance().setLoginAccount(ZQApiClient.getInstance().register(email, "secret12", "F" + System.nanoTime() % 100000, "", ""));
		runUntil(floats::isWindowShowing);
		// The girl data arrives after the window shows, so the test waits for it rather than
		// reading it once.
		runUntil(() -> floats.getZqGirlData() != null && "Lily".equals(floats.getZqGirlData().getSname()));

		// The menu is opened again before each click, so each button is clicked on an open menu.
		floats.showOpenMenu();
		click("zq_girl_btn_1");
		// getNextStartedActivity removes the intent it returns, so the next check sees only the
		// activity started by the second button.
		assertEquals(ZQUserActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		floats.showOpenMenu();
		click("zq_girl_btn_2");
		assertEquals(ZqGirlInforActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

		test.hideFloatView(null);
		Screens.startServices();
		// Hiding also goes through the services, so the check waits until the window is gone.
		runUntil(() -> !floats.isWindowShowing());
	}

	@Test
	public void theIdleIconFollowsADragAlongTheEdge() throws Exception {
		showFloatView();
		ZQApiClient.getInstance().setLoginAccount(ZQApiClient.getInstance().register(
				"d" + System.nanoTime() % 100000000 + "@zq.test", "secret12", "D" + System.nanoTime() % 100000, "", ""));
		runUntil(floats::isWindowShowing);
		View icon = (View) field(FloatViewManager.class, "floatIcon").get(floats);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state: the finger
		// goes down at y 300 and moves to 400, then 500, with x fixed at 0.
		floats.onTouch(icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
		floats.onTouch(icon, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
		// A single move already puts the manager in float_idle_move.
		assertEquals(FloatViewManager.float_idle_move, floats.getCurrentFloat());
		floats.onTouch(icon, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 500, 0));
		// The window's y must be paramY plus the 200 the finger travelled from 300 to 500; with
		// paramY 100 the window sits at 300.
		int start = (int) field(FloatViewManager.class, "paramY").get(floats);
		// The layout params the window last applied are held by its view root in
		// mWindowAttributes.
		Object window = icon.getViewRootImpl();
		assertEquals("the window moved with the finger", start + 200,
				((WindowManager.LayoutParams) field(window.getClass(), "mWindowAttributes").get(window)).y);
	}

	@Test
	public void aSecondStartRunsOnePollingLoop() throws Exception {
		// startCommand takes flags and a start id, so the service is created once and started with
		// ids 1 and 2.
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1).startCommand(0, 2);
		Object loop = field(FloatWindowService.class, "poll").get(service.get());
		int loops = 0;
		Field next = field(Message.class, "next");
		// The main looper's pending messages form a list from mMessages through each Message.next;
		// only those whose callback is the poll object are counted, and the second start must not
		// add one.
		for (Message m = (Message) field(MessageQueue.class, "mMessages").get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			loops += m.getCallback() == loop ? 1 : 0;
		}
		assertEquals(1, loops);
		service.destroy();
	}

	@Test
	public void circleImagesTakeAnyDrawableAndDrawWithoutANewLayout() {
		CircleImageView circle = new CircleImageView(test, Robolectric.buildAttributeSet().build());
		circle.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		circle.draw(canvas);
		circle.measure(0, 0);
		circle.layout(0, 0, circle.getMeasuredWidth(), circle.getMeasuredHeight());
		circle.draw(canvas);
		// Once laid out, drawing again must not request a new layout.
		assertFalse("a second draw asks for no layout", circle.isLayoutRequested());
		// Setting a colour drawable and then null on both views must not throw; nothing else is
		// checked for them.
		circle.setImageDrawable(new ColorDrawable(Color.RED));
		circle.setImageDrawable(null);
		CircularImageView girl = new CircularImageView(test);
		girl.setImageDrawable(new ColorDrawable(Color.RED));
		girl.setImageDrawable(null);
	}

	/**
	 * getDeclaredField searches only the given class, not its superclasses, so callers pass the
	 * class that declares the field, as with window.getClass().
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private void click(String id) throws Exception {
		// Menu buttons are looked up by id name inside the manager's zqGirlRightFloatView.
		java.lang.reflect.Field right = FloatViewManager.class.getDeclaredField("zqGirlRightFloatView");
		right.setAccessible(true);
		Screens.click((View) right.get(floats), id);
	}
}
