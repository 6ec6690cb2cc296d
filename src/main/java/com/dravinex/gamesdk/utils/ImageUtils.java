package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Where the SDK keeps its files on the external storage, and the pictures it saves and loads. */
public class ImageUtils {
	/** The SDK's folder (users.xml and the pictures), with a trailing separator; made if missing. */
	public static String getRootPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "zqgame");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public static String getPortraitPath() {
		File dir = new File(getRootPath() + "portrait");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** The picture that keeps a quick-registered account's name and password. */
	public static String getAccountPath(String accId) {
		return getRootPath() + accId + ".jpg";
	}

	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** The picker for a picture from the gallery. */
	public static Intent enterMediaStore() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/** The file path of a picked picture. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The picture at path, scaled down to at most width by height. */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
