package com.litesuits.http.exception;

/** Replacement for lite-http's failure of a request. */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
