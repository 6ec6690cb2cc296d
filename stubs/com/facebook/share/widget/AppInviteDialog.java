package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook app invite dialog: an invite is taken as sent, and the callback
 * registered on the dialog that shows it gets the result.
 */
public class AppInviteDialog {
	private CallbackManager registered;

	public static class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(callback);
		registered = callbackManager;
	}

	public static boolean canShow() {
		return true;
	}

	public void show(AppInviteContent content) {
		show(null, content);
		if (registered != null) {
			Bundle data = new Bundle();
			data.putString("applink", content.applinkUrl);
			registered.deliver(new Result(data));
		}
	}

	public static void show(Activity activity, AppInviteContent content) {
		Log.i("FacebookStandIn", "invite " + content.applinkUrl);
	}
}
