package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

/** Stand-in for the Facebook SDK's direct share: the share is taken as posted. */
public class ShareApi {
	public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		Log.i("FacebookStandIn", "share " + content.getClass().getSimpleName() + " directly");
		if (callback != null) {
			callback.onSuccess(new Sharer.Result());
		}
	}
}
