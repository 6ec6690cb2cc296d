package com.dravinex.dnl.lansavel.start;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.lastToast;
import static com.dravinex.dnl.lansavel.start.Screens.open;
import static com.dravinex.dnl.lansavel.start.Screens.returnResult;
import static com.dravinex.dnl.lansavel.start.Screens.run;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.save;
import static com.dravinex.dnl.lansavel.start.Screens.type;

import android.app.Activity;

import com.dravinex.dnl.lansavel.UnityPlayerActivity;
import com.unity3d.player.GameScripts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would: the launcher activity, whose Unity player runs the example of
 * the game's part, with the stand-in server up; then a person uses the sign-in screens. Run by the
 * README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Servers.ensureStarted();
		Screens.device();
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Screens.run(1000);
		save(game, "unity_player");

		// The example's showLogin opens the login screen: a new account signs up.
		Activity main = open(game);
		save(main, "lansavel_login_main");
		click(main, "RegBtn");
		Activity signup = open(main);
		type(signup, "accountField", "player_one");
		type(signup, "passwdField", "secret123");
		type(signup, "repeatField", "secret123");
		save(signup, "lansavel_signup");
		click(signup, "signupBtn");
		runUntil(signup::isFinishing);
		lastToast();
		returnResult(signup, main);
		returnResult(main, game);
		GameScripts.signedIn(game);

		// Signed out, then in again: a wrong password first.
		GameScripts.logout(game);
		GameScripts.login(game);
		main = open(game);
		click(main, "LoginBtn");
		Activity signin = open(main);
		type(signin, "accountField", "player_one");
		type(signin, "passwdField", "wrong-password");
		click(signin, "signinBtn");
		runUntil(() -> lastToastIs(signin, "account_password_verify_fail"));
		save(signin, "lansavel_signin_refused");
		type(signin, "passwdField", "secret123");
		click(signin, "signinBtn");
		runUntil(signin::isFinishing);
		returnResult(signin, main);
		returnResult(main, game);
		GameScripts.signedIn(game);

		// With a ticket stored, showLogin opens the signed-in main screen, which hands it back.
		GameScripts.login(game);
		Activity show = open(game);
		runUntil(show::isFinishing);
		returnResult(show, game);

		// A guest signs in.
		GameScripts.logout(game);
		GameScripts.login(game);
		main = open(game);
		click(main, "LoginBtn");
		Activity guest = open(main);
		save(guest, "lansavel_signin");
		click(guest, "QuickBtn");
		runUntil(guest::isFinishing);
		lastToast();
		returnResult(guest, main);
		returnResult(main, game);
		run(500);
		GameScripts.signedIn(game);

		// The Facebook button signs in the test user.
		GameScripts.logout(game);
		GameScripts.login(game);
		main = open(game);
		click(main, "LoginBtn");
		Activity facebook = open(main);
		click(facebook, "FacebookBtn");
		runUntil(facebook::isFinishing);
		lastToast();
		returnResult(facebook, main);
		returnResult(main, game);
		GameScripts.signedIn(game);
		save(game, "unity_player_signed_in");
	}

	private static boolean lastToastIs(Activity activity, String name) {
		String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return text != null && text.equals(activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName())));
	}
}
