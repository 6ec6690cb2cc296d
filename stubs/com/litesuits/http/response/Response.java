package com.litesuits.http.response;

import com.litesuits.http.exception.HttpException;

/** Replacement for lite-http's response: the status code, the parsed result or the failure. */
public class Response<T> {
	private int code;
	private T result;
	private HttpException exception;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public HttpException getException() {
		return exception;
	}

	public void setException(HttpException exception) {
		this.exception = exception;
	}
}
