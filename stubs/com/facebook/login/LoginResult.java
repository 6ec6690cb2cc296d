package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class LoginResult {
	private final AccessToken accessToken;
	private final Set<String> recentlyGrantedPermissions;
	private final Set<String> recentlyDeniedPermissions;

	public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
		this.accessToken = accessToken;
		this.recentlyGrantedPermissions = recentlyGrantedPermissions;
		this.recentlyDeniedPermissions = recentlyDeniedPermissions;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return "LoginResult{user=" + accessToken.getUserId() + ", granted=" + recentlyGrantedPermissions + ", denied=" + recentlyDeniedPermissions + "}";
	}
}
