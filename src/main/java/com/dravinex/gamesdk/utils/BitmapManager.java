/*
 * Loads each URL once per process through a static map that every instance shares, so a second
 * view asking for the same URL gets the cached bitmap at once. On a miss it shows the default,
 * tags the view with the URL and downloads on a new thread; the result is handed back on the main
 * thread.
 */
package com.dravinex.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a picture from a URL in an ImageView: the default picture at once, then the loaded one
 * (kept for later calls); the default stays when the URL is empty or can't be loaded.
 */
public class BitmapManager {
	/**
	 * Guarded by its own lock because download threads write it while the main thread reads it.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Bitmap defaultBitmap;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		synchronized (cache) {
			if (url != null && cache.containsKey(url)) {
				imageView.setImageBitmap(cache.get(url));
				return;
			}
		}
		imageView.setImageBitmap(defaultBitmap);
		// The tag records which URL the view last asked for, so a slower, older download does not
		// overwrite a newer picture.
		imageView.setTag(url);
		if (url == null || !url.startsWith("http")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Failures are not cached, so the next call for this URL tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each to connect and to read; a timeout ends in null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
