package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's login: a login signs in one local test user and hands the result
 * to the callback that the code registered last.
 */
public class LoginManager {
	public static final String TEST_USER_ID = "1000000000000042";
	public static final String TEST_USER_NAME = "Test User";
	private static final LoginManager instance = new LoginManager();
	private CallbackManager callbackManager;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(callback);
		this.callbackManager = callbackManager;
	}

	/**
	 * No login screen opens and the activity is ignored; every requested permission is granted at
	 * once, while the Facebook SDK starts a login activity and reports through onActivityResult.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.i("FacebookStandIn", "signing in the test user " + TEST_USER_ID);
		AccessToken token = new AccessToken(TEST_USER_ID,
				new HashSet<String>(permissions), new HashSet<String>());
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(new Profile(TEST_USER_ID));
		if (callbackManager != null) {
			callbackManager.deliver(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
		}
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
