package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for lite-http (not served here): sends each request with HttpURLConnection on a
 * worker thread and hands the answer to the request's listener on that thread.
 */
public class LiteHttp {
	private final Context context;

	public LiteHttp(Context context) {
		this.context = context;
	}

	public <T> void executeAsync(final AbstractRequest<T> request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		}, "lite-http").start();
	}

	private <T> void perform(AbstractRequest<T> request) {
		Response<T> response = new Response<T>();
		try {
			// Sends a plain GET with no headers or body, whereas lite-http's own requests can set
			// their method, headers and parameters; requests here carry only a URL.
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			response.setCode(connection.getResponseCode());
			InputStream in = response.getCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			connection.disconnect();
			if (response.getCode() >= 400) {
				throw new HttpException("HTTP " + response.getCode() + ": " + body.toString("utf-8"));
			}
			response.setResult(request.parse(body.toByteArray()));
		} catch (HttpException e) {
			response.setException(e);
		} catch (Exception e) {
			response.setException(new HttpException(e.toString(), e));
		}
		if (request.getHttpListener() != null) {
			if (response.getException() == null) {
				request.getHttpListener().onSuccess(response.getResult(), response);
			} else {
				request.getHttpListener().onFailure(response.getException(), response);
			}
		}
	}
}
