/*
 * Runs each request off the main thread. performRequest starts a new thread, and execute either
 * takes a ready answer from preRequest or opens the connection and requires status 200. It then
 * lets the callback parse and post-process the body. deliver posts the result or an AppException
 * to the main looper, where onSuccess or onFailure runs.
 */
package com.weltario.play.http;

import android.os.Handler;
import android.os.Looper;

import com.weltario.play.http.error.AppException;
import com.weltario.play.http.itf.ICallback;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends each request on a worker thread and hands the parsed answer, or the failure, to its
 * callback on the main thread.
 */
public class RequestManager {
	/**
	 * Built eagerly when the class loads; all callers share it and its one main-thread handler.
	 */
	private static final RequestManager instance = new RequestManager();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static RequestManager getInstance() {
		return instance;
	}

	public void performRequest(final Request request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(request, request.callback);
			}
		}, "weltario-http").start();
	}

	private <T> void execute(Request request, final ICallback<T> callback) {
		try {
			// A non-null answer here skips the network and counts as a success.
			T pre = callback.preRequest();
			if (pre != null) {
				deliver(callback, pre, null);
				return;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(request.fullUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Any status but 200, even another 2xx, becomes a failure with that status and
				// message.
				throw new AppException(status, connection.getResponseMessage());
			}
			T result = callback.postRequest(callback.parse(connection));
			connection.disconnect();
			deliver(callback, result, null);
		} catch (AppException e) {
			deliver(callback, null, e);
		} catch (SocketTimeoutException e) {
			// Comes before Exception because SocketTimeoutException is an IOException.
			deliver(callback, null, new AppException(AppException.ErrorType.TIMEOUT, e.getMessage()));
		} catch (Exception e) {
			deliver(callback, null, new AppException(AppException.ErrorType.IO, e.toString()));
		}
	}

	private <T> void deliver(final ICallback<T> callback, final T result, final AppException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(error);
				}
			}
		});
	}
}
