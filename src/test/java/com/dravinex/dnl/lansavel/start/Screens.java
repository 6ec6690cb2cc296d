package com.dravinex.dnl.lansavel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * What a person and the device do in the starts and the tests: let the app run, open the screen
 * that an activity started, type, click, hand a closed screen's result back, and keep what a
 * screen shows as a PNG.
 */
public class Screens {
	public static final File DIR = new File("target/screens");

	/** What a device has that Robolectric's host lacks: mounted storage, an id, a signed package. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
	}

	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services =
			new java.util.HashMap<>();

	/** Starts the services that the app asked for, and stops those it stopped, as the system does. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.put(type.getName(), Robolectric.buildService(type, intent).create().startCommand(0, 1));
			Log.i("Start", "started " + type.getSimpleName());
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			org.robolectric.android.controller.ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
				Log.i("Start", "stopped " + intent.getComponent().getShortClassName());
			}
		}
	}

	/** The activity that the device shows on top, as ActivityManager reports it. */
	public static void onTop(Activity activity) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
	}

	/** Runs the main looper and the app's worker threads for about the given time. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Runs the app until the check holds, for at most 20 seconds. */
	public static void runUntil(java.util.function.BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
			run(50);
		}
		if (!check.getAsBoolean()) {
			throw new AssertionError("the app did not get there in time");
		}
	}

	/** Opens the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) throws Exception {
		ShadowActivity shadow = shadowOf(from);
		runUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Log.i("Start", "opened " + type.getSimpleName());
		return activity;
	}

	public static void type(Activity activity, String idName, String text) {
		((TextView) find(activity, idName)).setText(text);
	}

	public static void click(Activity activity, String idName) {
		Log.i("Start", "click " + idName);
		find(activity, idName).performClick();
	}

	public static View find(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	public static void type(android.app.Dialog dialog, String idName, String text) {
		((TextView) find(dialog, idName)).setText(text);
	}

	public static View find(android.app.Dialog dialog, String idName) {
		return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
	}

	public static void click(View parent, String idName) {
		Log.i("Start", "click " + idName);
		parent.findViewById(parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName())).performClick();
	}

	/** Hands the closed child's result to its parent, as the system does. */
	public static void returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		Intent request = new Intent(child.getIntent());
		shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	/**
	 * The device's part in choosing a head picture from the gallery: the gallery hands back a
	 * picture, and the crop screen writes its result where it was asked to. Returns the crop's
	 * request.
	 */
	public static Intent pickAndCrop(Activity activity) throws Exception {
		Intent pick = shadowOf(activity).getNextStartedActivity();
		File picked = new File(com.dravinex.gamesdk.utils.ImageUtils.getPortraitPath(), "picked.jpg");
		writeJpeg(picked.getPath(), 200);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writeJpeg(output.getPath(), 184);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		return crop;
	}

	private static void writeJpeg(String path, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFFE65100);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	public static String lastToast() {
		String text = ShadowToast.getTextOfLatestToast();
		Log.i("Start", "toast: " + text);
		return text;
	}

	public static File save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int width = 1080, height = 1920;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Log.i("Start", "picture of " + activity.getClass().getSimpleName() + ":");
		return draw(view, width, height, name);
	}

	/** A picture of a view in a window of its own, such as a float window. */
	public static File saveView(View view, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return draw(view, view.getMeasuredWidth(), view.getMeasuredHeight(), name);
	}

	private static File draw(View view, int width, int height, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		DIR.mkdirs();
		File file = new File(DIR, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Log.i("Start", "picture " + file);
		return file;
	}
}
