package com.facebook;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public abstract class ProfileTracker {
	private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	static void notifyAll(Profile oldProfile, Profile currentProfile) {
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(trackers)) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
