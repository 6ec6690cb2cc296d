package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager: it keeps the callback that a login or dialog
 * registers with it, to which the stand-in hands the result.
 */
public class CallbackManager {
	FacebookCallback<?> callback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void register(FacebookCallback<?> callback) {
		this.callback = callback;
	}

	/** Hands the result to the registered callback on the main thread. */
	@SuppressWarnings("unchecked")
	public <T> void deliver(final T result) {
		final FacebookCallback<T> target = (FacebookCallback<T>) callback;
		if (target != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onSuccess(result);
				}
			});
		}
	}
}
