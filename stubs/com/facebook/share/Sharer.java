package com.facebook.share;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public interface Sharer {
	class Result {
	}
}
