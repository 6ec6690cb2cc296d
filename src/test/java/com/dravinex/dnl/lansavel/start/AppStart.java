/*
 * Walks the app through account and shop flows against a local server, as one long scripted
 * session. Each step opens the screen an activity started, types and clicks by resource id name,
 * and waits on a toast, a view or the screen finishing. It then hands results back innermost
 * first, the way the system would. Later sections depend on earlier ones: each signs in with the
 * password the previous section left, and verification codes come from the server's log.
 */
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

import android.view.View;

import com.dravinex.dnl.lansavel.UnityPlayerActivity;
import com.facebook.CallbackManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.utils.Utils;
import com.unity3d.player.GameScripts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would: the launcher activity, whose Unity player runs the example of
 * the game's part, with the stand-in server up; then a person uses the sign-in screens. Run by the
 * README's start command, not by the test run.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Sends Log output, including the Start lines from Screens, to standard output.
		ShadowLog.stream = System.out;
		// Must come before the activity, so the app's first requests find ports 443, 80 and 81
		// listening.
		Servers.ensureStarted();
		Screens.device();
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Lets the activity's start-up work run for about a second before startServices collects
		// the services it asked for.
		Screens.run(1000);
		Screens.startServices();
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
		// A successful sign-up finishes the screen; if it never does, runUntil throws an
		// AssertionError.
		runUntil(signup::isFinishing);
		// Only logs the toast; the text is not checked.
		lastToast();
		// Results go back innermost first: the sign-up screen to main, then main to the game.
		returnResult(signup, main);
		returnResult(main, game);
		GameScripts.signedIn(game);

		// Signed out, then in again: a wrong password first.
		Activity[] screens = signinScreen(game);
		main = screens[0];
		Activity signin = screens[1];
		type(signin, "accountField", "player_one");
		type(signin, "passwdField", "wrong-password");
		click(signin, "signinBtn");
		// The refusal shows as a toast and leaves the sign-in screen open, so the same screen is
		// reused for the right password.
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
		// No click is needed: with the stored ticket this screen finishes by itself.
		Activity show = open(game);
		runUntil(show::isFinishing);
		returnResult(show, game);

		// A guest signs in.
		screens = signinScreen(game);
		main = screens[0];
		Activity guest = screens[1];
		save(guest, "lansavel_signin");
		click(guest, "QuickBtn");
		runUntil(guest::isFinishing);
		lastToast();
		returnResult(guest, main);
		returnResult(main, game);
		run(500);
		GameScripts.signedIn(game);

		// The Facebook button signs in the test user.
		screens = signinScreen(game);
		main = screens[0];
		Activity facebook = screens[1];
		click(facebook, "FacebookBtn");
		runUntil(facebook::isFinishing);
		lastToast();
		returnResult(facebook, main);
		returnResult(main, game);
		GameScripts.signedIn(game);
		save(game, "unity_player_signed_in");

		// Order matters: accountJobs ends with the password thirdsecret789, which rechargeAndShare
		// signs in with.
		accountJobs(game);
		rechargeAndShare(game);
	}

	/** The game logs out and shows the login screen; a person opens its sign-in: {main, signin}. */
	private static Activity[] signinScreen(Activity game) throws Exception {
		// loginScreen logs out and calls login first, so every caller starts from a fresh login
		// screen.
		Activity main = loginScreen(game);
		click(main, "LoginBtn");
		return new Activity[] {main, open(main)};
	}

	private static Activity loginScreen(Activity game) throws Exception {
		GameScripts.logout(game);
		GameScripts.login(game);
		return open(game);
	}

	/** Signs in through the login screens, as the game's login button and a person do. */
	private static void signIn(Activity game, String account, String... passwords) throws Exception {
		Activity[] screens = signinScreen(game);
		Activity main = screens[0];
		Activity signin = screens[1];
		type(signin, "accountField", account);
		// Passwords are tried in order, and only the last should be accepted. For "secret123",
		// "newsecret456" after a change, the first is refused and the second finishes the screen.
		for (String password : passwords) {
			type(signin, "passwdField", password);
			click(signin, "signinBtn");
			// Stops on whichever comes first, success or refusal, so a refused password does not
			// wait out the full 20 seconds.
			runUntil(() -> signin.isFinishing() || lastToastIs(signin, "account_password_verify_fail"));
			if (!signin.isFinishing()) {
				lastToast();
				// Without this reset, the next try's check would match the old refusal toast at
				// once.
				ShadowToast.reset();
			}
		}
		returnResult(signin, main);
		returnResult(main, game);
		GameScripts.signedIn(game);
	}

	/** The float menu, the user center, the password and the email. */
	private static void accountJobs(Activity game) throws Exception {
		// Signs in afresh, so the float window belongs to this session.
		signIn(game, "player_one", "secret123");
		FloatWindowManager floats = FloatWindowManager.getInstance(game);
		runUntil(floats::isWindowShowing);
		// Builds the logo and menu views directly for their pictures; the menu click below finds
		// its button inside the menu view.
		View logo = floats.createLogoWindow(game);
		Screens.saveView(logo, "lansavel_float_logo");
		logo.performClick();
		View menu = floats.createMenuWindow(game);
		Screens.saveView(menu, "lansavel_float_menu");
		click(menu, "ibUserCenterR");
		// The user center is started from the game activity, so it is opened from there.
		Activity center = open(game);
		run(1000);
		save(center, "lansavel_user_center");

		click(center, "ModifyPasswordBtn");
		Activity modify = open(center);
		// A wrong original password is tried first and must be refused with
		// status_origin_password_invalid before the right one is typed.
		type(modify, "OriginPasswordField", "notmypassword");
		type(modify, "passwdField", "newsecret456");
		type(modify, "repeatPasswdField", "newsecret456");
		click(modify, "ModifyPasswordBtn");
		runUntil(() -> lastToastIs(modify, "status_origin_password_invalid"));
		save(modify, "lansavel_modify_password_refused");
		type(modify, "OriginPasswordField", "secret123");
		click(modify, "ModifyPasswordBtn");
		runUntil(modify::isFinishing);
		lastToast();
		returnResult(modify, center);
		returnResult(center, game);
		// Proves the change: the old password is refused and the new one accepted.
		signIn(game, "player_one", "secret123", "newsecret456");

		GameScripts.userCenter(game);
		center = open(game);
		click(center, "EmailBindBtn");
		Activity email = open(center);
		type(email, "EmailField", "one@lansavel.example");
		click(email, "sendVerifyCodeBtn");
		// Waiting for this toast ensures the server has logged the code before lastCode reads it.
		runUntil(() -> lastToastIs(email, "status_verifycode_sent_success"));
		type(email, "verifyCodeField", "wrong0");
		click(email, "bindEmailBtn");
		runUntil(() -> lastToastIs(email, "status_email_bind_fail"));
		// lastCode takes the text after the last space of the newest log line for this address.
		type(email, "verifyCodeField", Servers.lastCode("one@lansavel.example"));
		click(email, "bindEmailBtn");
		// The message view appears only once the email is bound.
		runUntil(() -> Screens.find(email, "msgText") != null);
		save(email, "lansavel_email_bound");
		click(email, "CloseBtn");
		click(center, "CloseBtn");

		// Forgot the password: a code by email, from the help screen.
		Activity main = loginScreen(game);
		click(main, "CSBtn");
		Activity cs = open(main);
		click(cs, "ResetPasswordBtn");
		// Asking for a code by email writes a new line to the server log.
		click(cs, "HasNoCodeBtn");
		type(cs, "EmailField", "one@lansavel.example");
		click(cs, "sendEmailBtn");
		runUntil(() -> lastToastIs(cs, "status_email_sent_success"));
		save(cs, "lansavel_cs_code_sent");
		click(cs, "CloseBtn");
		click(main, "CSBtn");
		Activity cs2 = open(main);
		click(cs2, "ResetPasswordBtn");
		click(cs2, "HasCodeBtn");
		type(cs2, "EmailField", "one@lansavel.example");
		// lastCode returns the newest code, so the code sent just above supersedes the one used
		// for binding.
		type(cs2, "VerifycodeField", Servers.lastCode("one@lansavel.example"));
		type(cs2, "passwdField", "thirdsecret789");
		type(cs2, "repeatPasswdField", "thirdsecret789");
		save(cs2, "lansavel_cs_reset_by_code");
		click(cs2, "ModifyPasswordBtn");
		runUntil(cs2::isFinishing);
		lastToast();
		returnResult(cs2, main);
		returnResult(main, game);
		// Proves the reset, with the third password.
		signIn(game, "player_one", "thirdsecret789");

		// A guest binds an account.
		Activity[] screens = signinScreen(game);
		main = screens[0];
		Activity guest = screens[1];
		click(guest, "QuickBtn");
		runUntil(guest::isFinishing);
		returnResult(guest, main);
		returnResult(main, game);
		// The bind screen is started from the game, after the guest sign-in above.
		GameScripts.bind(game);
		Activity bind = open(game);
		type(bind, "accountField", "guest_bound");
		type(bind, "passwdField", "guestsecret1");
		save(bind, "lansavel_tourist_bind");
		click(bind, "signupBtn");
		runUntil(bind::isFinishing);
		lastToast();
		GameScripts.signedIn(game);
	}

	/** The shop: a card top-up, a used card, BluePay; then the events and Facebook sharing. */
	private static void rechargeAndShare(Activity game) throws Exception {
		// Uses the password that accountJobs set last.
		signIn(game, "player_one", "thirdsecret789");
		GameScripts.recharge(game, 100, "gems_100");
		Activity pay = open(game);
		run(500);
		save(pay, "lansavel_pay");
		type(pay, "cardNoField", "1234567890");
		type(pay, "cardPassField", "123456789012");
		click(pay, "card_confirm");
		// The message view appears when the card top-up succeeds.
		runUntil(() -> Screens.find(pay, "msgText") != null);
		save(pay, "lansavel_pay_done");
		click(pay, "CloseBtn");
		returnResult(pay, game);

		GameScripts.recharge(game, 100, "gems_100");
		Activity again = open(game);
		type(again, "cardNoField", "1234567890");
		type(again, "cardPassField", "123456789012");
		click(again, "card_confirm");
		// The same card number and password again must be refused as used.
		runUntil(() -> lastToastIs(again, "status_card_used"));
		click(again, "card_bluecoins");
		click(again, "bluecoin_confirm");
		// This payment path ends in an alert dialog, which is captured through its decor view.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Screens.saveView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "lansavel_pay_bluepay_not_paid");

		GameScripts.events(game);
		GameScripts.facebook(game, CallbackManager.Factory.create());
		run(500);
		GameScripts.logout(game);
		// Clears the static flag that the shop screens above left set, before the signed-out
		// recharge call, whose result is only logged from the toast.
		Utils.RechargeActivityShown = false;
		GameScripts.recharge(game, 100, "gems_100");
		lastToast();
	}

	/**
	 * Looks up the string resource by name and compares the toast text exactly. A null toast gives
	 * false; an unknown name gives id 0, which makes getString throw.
	 */
	private static boolean lastToastIs(Activity activity, String name) {
		String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return text != null && text.equals(activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName())));
	}
}
