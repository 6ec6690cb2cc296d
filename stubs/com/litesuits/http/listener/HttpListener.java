package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/** Replacement for lite-http's listener: told of the answer or of the failure. */
public abstract class HttpListener<T> {
	public void onSuccess(T data, Response<T> response) {
	}

	public void onFailure(HttpException e, Response<T> response) {
	}
}
