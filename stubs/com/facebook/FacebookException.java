package com.facebook;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
