package com.facebook;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class Profile {
	private static Profile current;
	private final String id;

	public Profile(String id) {
		this.id = id;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		ProfileTracker.notifyAll(old, profile);
	}

	public String getId() {
		return id;
	}
}
