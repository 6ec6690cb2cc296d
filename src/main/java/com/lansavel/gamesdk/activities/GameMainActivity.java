/*
 * Shows a full-screen entry screen whose three buttons open the sign-in, sign-up and customer
 * service activities, each with request code 0. It also registers a Facebook login callback that
 * stores the signed-in user's ID in Utils.facebookUserID. A RESULT_OK from a child activity, such
 * as the ticket intent LansavelCSActivity returns after a password reset, becomes this activity's
 * own result, is logged as a login to AppsFlyer and Facebook App Events, and closes the screen.
 * Back is ignored, so that finish is the only exit the code provides.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lansavel.gamesdk.demo.R;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class GameMainActivity extends Activity {

	private String TAG = "GameMainActivity";
	// callbackManager for facebook sdk usage
	private CallbackManager callbackManager;
	private GameMainActivity thisActivity;
	private boolean touristSignActionProcessing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.thisActivity = this;
		//request no title UI
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set fullscreen scheme
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// registerCallback used by facebook sdk
		try {
			callbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {

							Profile profile = Profile.getCurrentProfile();

							if (profile == null) {
								// When no profile is loaded yet, a tracker waits for the first
								// profile change, records that ID as a string and then stops
								// itself, so later changes are not recorded.
								mProfileTracker = new ProfileTracker() {
									@Override
									protected void onCurrentProfileChanged(
											Profile oldProfile,
											Profile currentProfile) {
										Utils.facebookUserID = ""
												+ currentProfile.getId();
										mProfileTracker.stopTracking();
									}
								};
								mProfileTracker.startTracking();

							} else {
								Utils.facebookUserID = profile.getId();
							}

						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException error) {
						}

						// Kept on the anonymous callback so the tracker built in onSuccess can
						// refer to itself and stop tracking from inside its own callback.
						private ProfileTracker mProfileTracker;

					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Layout and button IDs are resolved by name at runtime, so lansavel_login_main must
		// define LoginBtn, RegBtn and CSBtn; getIdentifier returns 0 for an unknown name and
		// findViewById then yields null.
		setContentView(GameResource.getIdByName(getApplicationContext(),
				"layout", "lansavel_login_main"));
		setTheme(R.style.Transparent);
		Button loginBtn = (Button) findViewById(getResources()
				.getIdentifier("LoginBtn", "id", getPackageName()));
		loginBtn.setOnClickListener(loginBtnClickListener);
		Button regBtn = (Button) findViewById(getResources()
				.getIdentifier("RegBtn", "id", getPackageName()));
		regBtn.setOnClickListener(regBtnClickListener);
		Button CSBtn = (Button) findViewById(getResources()
				.getIdentifier("CSBtn", "id", getPackageName()));
		CSBtn.setOnClickListener(CSBtnClickListener);

	}

	private View.OnClickListener loginBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplication(), LansavelSigninActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener regBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplication(), LansavelSignupActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener CSBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplication(), LansavelCSActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both flags are cleared for every returned result, before the request code is examined.
		touristSignActionProcessing = false;
		Utils.LoginMainShown = false;
		 // Results with request code 64206 go to the Facebook callback manager; all others come
		 // from the three button activities launched with request code 0.
		 if (requestCode == 64206) {
			 super.onActivityResult(requestCode, resultCode, intent);
			 callbackManager.onActivityResult(requestCode, resultCode, intent);
		 }
		 else {
		 switch (resultCode) {
		 // Only RESULT_OK acts: the child's intent, for example one with a ticket extra, is passed
		 // on as this activity's result, a LOGIN event with no values goes to both analytics
		 // services, and the activity finishes; other codes leave the screen open.
		 case RESULT_OK:
			 setResult(RESULT_OK, intent);
			 Map<String, Object> eventValue = new HashMap<String, Object>();
			 AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.LOGIN, eventValue);
			 AppEventsLogger logger = AppEventsLogger.newLogger(thisActivity);
			 logger.logEvent("LOGIN");
			 GameMainActivity.this.finish();
			 break;
		 }
		 }
	}

	@Override
	public void onBackPressed() {
		// disable system back key
	}
}
