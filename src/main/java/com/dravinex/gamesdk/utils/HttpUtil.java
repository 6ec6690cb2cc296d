/*
 * Runs each request on its own new thread and hands nothing back to the caller directly: the girl
 * data goes to the one listener held by the shared instance, and the picture is only written to
 * the gallery. A later setResponseListener replaces the earlier listener for every caller.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.bean.ZqGirlData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The float view's requests: the girl's information, and saving her picture to the gallery. */
public class HttpUtil {
	public static final String URL_ZQGIRL = "https://passport.example/zqgirl/";
	private static final HttpUtil instance = new HttpUtil();
	/**
	 * Read on the worker thread when the reply arrives, so the listener set at that moment gets
	 * it, not the one set when the request began.
	 */
	private ResponseListener responseListener;

	public interface ResponseListener {
		void onResponse(ZqGirlData result);
	}

	public static HttpUtil getInstance() {
		return instance;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/** Asks the server for the logged-in user's girl on a worker thread; the listener gets her. */
	public void requestZqGirlInfor(Context context, final String uid, final String token, final String appId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("appid", appId));
				try {
					JSONObject json = ZQApiClient.makeHttpRequest(URL_ZQGIRL, "GET", params);
					ZqGirlData data = new ZqGirlData();
					// A reply without isok reads as -1, so only an explicit 0 reaches the
					// listener.
					data.setIsok(json.optInt("isok", -1));
					data.setVid(json.optInt("vid"));
					data.setSname(json.optString("sname"));
					data.setStitle(json.optString("stitle"));
					data.setUimg(json.optString("uimg"));
					data.setGameimg(json.optString("gameimg"));
					data.setCodeimg(json.optString("codeimg"));
					data.setDistance(json.optString("distance"));
					data.setWxcode(json.optString("wxcode"));
					// Stamps the local time at which the reply was read.
					data.setTime(System.currentTimeMillis());
					if (data.getIsok() == 0 && responseListener != null) {
						// Called on this worker thread, so a listener that touches views must post
						// to the main thread itself.
						responseListener.onResponse(data);
					}
				} catch (Exception e) {
					// Any failure, from the network or the JSON, is only printed, and the listener
					// hears nothing.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Saves the picture at imgUrl into the gallery, on a worker thread. */
	public void getImageFromServer(final Context context, final String imgUrl) throws UnsupportedEncodingException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imgUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Stores the decoded picture under the title zqgirl, with the URL as its
					// description.
					MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "zqgirl", imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
