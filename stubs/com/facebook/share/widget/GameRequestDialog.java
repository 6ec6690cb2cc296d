package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook game request dialog: a request is taken as sent to the test user's
 * friend, and this dialog's callback gets the result.
 */
public class GameRequestDialog {
	private CallbackManager registered;

	public static class Result {
		private final String requestId;
		private final List<String> recipients;

		public Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(callback);
		registered = callbackManager;
	}

	public void show(GameRequestContent content) {
		Log.i("FacebookStandIn", "game request " + content.message);
		if (registered != null) {
			registered.deliver(new Result("request-" + System.currentTimeMillis(), Collections.singletonList("friend-1")));
		}
	}
}
