package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's Graph request: "me" answers the signed-in test user's id and
 * name, with a connection whose status is 200.
 */
public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Nothing is fetched in this stub: the answer is built locally, whereas the Facebook SDK sends
	 * the request to the Graph API.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject me = new JSONObject();
					me.put("id", accessToken.getUserId());
					me.put("name", LoginManager.TEST_USER_NAME);
					HttpURLConnection ok = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
						@Override
						public int getResponseCode() {
							return HTTP_OK;
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}

						@Override
						public void connect() {
						}
					};
					callback.onCompleted(me, new GraphResponse(ok, null));
				} catch (Exception e) {
					callback.onCompleted(null, new GraphResponse(null, new FacebookException(e.toString())));
				}
			}
		});
	}
}
