/*
 * Callback contract for one HTTP request yielding a T: hooks before and after, parsing the
 * connection, success or AppException failure, progress and cancellation.
 */
package com.weltario.play.http.itf;

import com.weltario.play.http.error.AppException;

import java.net.HttpURLConnection;

public interface ICallback<T>
{
	public void onProgressUpdated(int total, int current, int line);

	public T preRequest();

	public void onSuccess(T t);

	public void onFailure(AppException error);

	public T postRequest(T t);

	public void cancel();

	public T parse(HttpURLConnection connection) throws AppException;
	public T parse(HttpURLConnection connection, OnProgressUpdatedListener onProgressUpdatedListener) throws AppException;
}
