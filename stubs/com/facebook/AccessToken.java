package com.facebook;

import java.util.Set;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class AccessToken {
	private static AccessToken current;
	private final String userId;
	private final Set<String> permissions;
	private final Set<String> declinedPermissions;

	public AccessToken(String userId, Set<String> permissions, Set<String> declinedPermissions) {
		this.userId = userId;
		this.permissions = permissions;
		this.declinedPermissions = declinedPermissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Always false in this stub, unlike the Facebook SDK, which compares the token's expiry date
	 * with the current time.
	 */
	public boolean isExpired() {
		return false;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return declinedPermissions;
	}
}
