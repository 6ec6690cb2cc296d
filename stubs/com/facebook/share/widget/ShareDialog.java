package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook share dialog: a share is taken as posted by the test user, and the
 * callback registered on the dialog that shows it gets the result.
 */
public class ShareDialog {
	private CallbackManager registered;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(callback);
		registered = callbackManager;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void show(ShareContent content) {
		show(null, content);
		if (registered != null) {
			registered.deliver(new Sharer.Result());
		}
	}

	public static void show(Activity activity, ShareContent content) {
		Log.i("FacebookStandIn", "share " + content.getClass().getSimpleName());
	}
}
