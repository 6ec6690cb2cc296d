package com.dravinex.dnl.lansavel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Helpers of the starts: let the app run for a while, and keep what a screen shows as a PNG. */
public class Screens {
	public static final File DIR = new File("target/screens");

	/** Runs the main looper and the app's worker threads for about the given time. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	public static File save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int width = 1080, height = 1920;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		DIR.mkdirs();
		File file = new File(DIR, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Log.i("Start", "picture of " + activity.getClass().getSimpleName() + ": " + file);
		return file;
	}
}
