package com.google.android.gms.common;

/** Stand-in for Google Play services: thrown when they are missing. */
public class GooglePlayServicesNotAvailableException extends Exception {
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services are not available: " + errorCode);
	}
}
