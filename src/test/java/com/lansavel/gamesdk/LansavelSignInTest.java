/*
 * Checks the SDK's sign-in flows under Robolectric, starting each test from LansavelGame.start():
 * the init answer, the screen showLogin picks from the stored ticket, sign-up with its local
 * checks, password and guest sign-in, Facebook sign-in and logout. Toasts are compared by resource
 * name through toast, and waitForToast waits for ones that follow a server answer. Checks asserted
 * right after a click happen on the screen itself, while server answers are awaited with runUntil.
 * Results are read from activity result intents and from LansavelUtil's getters for the locally
 * stored ticket, account and email.
 */
package com.lansavel.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.open;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravinex.dnl.lansavel.start.Screens;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lansavel.gamesdk.activities.GameMainActivity;
import com.lansavel.gamesdk.activities.LansavelShowMainActivity;
import com.lansavel.gamesdk.activities.LansavelSigninActivity;
import com.lansavel.gamesdk.activities.LansavelSignupActivity;
import com.lansavel.gamesdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dravinex.dnl.lansavel.start.AppRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class LansavelSignInTest {
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = LansavelGame.start();
	}

	/**
	 * Resolves a string resource by name; an unknown name makes getString throw.
	 */
	private String toast(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	private void waitForToast(String name) throws Exception {
		runUntil(() -> toast(name).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void initStoresTheServersAnswer() throws Exception {
		// Both values are set from the server's answer to the init that setUp ran.
		assertEquals("VND", Utils.takeTicket(game, "coinName"));
		assertEquals("100200300", Utils.FacebookAppID);

		// The Token is emptied first, so an answer refused for a wrong secret shows as an empty
		// value. 1.5 seconds of running lets any answer arrive.
		Utils.storageTicket(game, "Token", "");
		LansavelUtil.init(game, "1001", "not-the-secret");
		Screens.run(1500);
		assertEquals("a wrong mac is refused", "", Utils.takeTicket(game, "Token"));
	}

	@Test
	public void showLoginOpensTheScreenThatFitsTheTicket() throws Exception {
		LansavelUtil.showLogin(game);
		assertEquals(GameMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		LansavelUtil.showLogin(game);
		// A second call opens nothing while the flag set by the first is still up.
		assertEquals("shown once until a result comes back", null, shadowOf(game).getNextStartedActivity());

		// With the flag cleared and a ticket stored, showLogin picks the screen that hands the
		// ticket straight back. That screen finishes in setup and returns the ticket unchanged.
		Utils.LoginMainShown = false;
		Utils.storageTicket(game, "ticket", "0123456789abcdef0123456789abcdef");
		LansavelUtil.showLogin(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LansavelShowMainActivity.class.getName(), intent.getComponent().getClassName());
		Activity show = Robolectric.buildActivity(LansavelShowMainActivity.class, intent).setup().get();
		assertTrue(show.isFinishing());
		assertEquals("0123456789abcdef0123456789abcdef", shadowOf(show).getResultIntent().getStringExtra("ticket"));
	}

	@Test
	public void signsUpWithTheCodesOwnChecks() throws Exception {
		Activity signup = Robolectric.buildActivity(LansavelSignupActivity.class).setup().get();
		type(signup, "accountField", "ab");
		type(signup, "passwdField", "secret123");
		type(signup, "repeatField", "secret123");
		click(signup, "signupBtn");
		// Asserted with no wait, so the two-character name is refused before any request is made.
		assertEquals(toast("status_account_format_invalid"), ShadowToast.getTextOfLatestToast());
		type(signup, "accountField", "player_two");
		type(signup, "repeatField", "secret124");
		click(signup, "signupBtn");
		// The password and repeat differ by one digit; this too is caught before sending.
		assertEquals(toast("password_verify_fail"), ShadowToast.getTextOfLatestToast());

		type(signup, "repeatField", "secret123");
		click(signup, "signupBtn");
		runUntil(signup::isFinishing);
		// After a successful sign-up, both the 32-character ticket and the account name are stored
		// locally.
		assertEquals(32, LansavelUtil.getLocalTicket(game).length());
		assertEquals("player_two", LansavelUtil.getLocalAccount(game));

		Activity again = Robolectric.buildActivity(LansavelSignupActivity.class).setup().get();
		type(again, "accountField", "player_two");
		type(again, "passwdField", "secret123");
		type(again, "repeatField", "secret123");
		click(again, "signupBtn");
		// The same name a second time is refused by the server, and the screen stays open.
		waitForToast("status_account_exist");
		assertFalse(again.isFinishing());
	}

	@Test
	public void signsInWithTheAccountsPassword() throws Exception {
		assertEquals(32, LansavelUtil.backendSignup(game, "player_three", "secret123").length());
		// Signing up stored a ticket. Logging out clears it, so showLogin opens the login screen
		// and does not hand a ticket back.
		LansavelUtil.markLogout(game);

		LansavelUtil.showLogin(game);
		Activity main = open(game);
		click(main, "LoginBtn");
		Activity signin = open(main);
		type(signin, "accountField", "player_three");
		type(signin, "passwdField", "wrong-password");
		click(signin, "signinBtn");
		waitForToast("account_password_verify_fail");
		assertFalse(signin.isFinishing());
		// A refused password leaves no ticket stored.
		assertEquals("", LansavelUtil.getLocalTicket(game));

		type(signin, "passwdField", "secret123");
		click(signin, "signinBtn");
		runUntil(signin::isFinishing);
		String ticket = shadowOf(signin).getResultIntent().getStringExtra("ticket");
		assertEquals(ticket, LansavelUtil.getLocalTicket(game));
		assertEquals("player_three", LansavelUtil.getLocalAccount(game));

		// Hands the sign-in result to the login screen, which must finish and pass the same ticket
		// on.
		Screens.returnResult(signin, main);
		assertTrue("the login screen hands the ticket on", main.isFinishing());
		assertEquals(ticket, shadowOf(main).getResultIntent().getStringExtra("ticket"));
	}

	@Test
	public void guestSignsIn() throws Exception {
		// A ticket is stored just before the guest sign-in, so a guest flow that only reused the
		// stored ticket would fail the check below.
		String earlier = LansavelUtil.backendSignup(game, "before_guest_" + System.nanoTime() % 100000, "secret123");
		Activity signin = Robolectric.buildActivity(LansavelSigninActivity.class).setup().get();
		click(signin, "QuickBtn");
		runUntil(signin::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
		String ticket = shadowOf(signin).getResultIntent().getStringExtra("ticket");
		assertFalse("not the ticket of the sign-up before", earlier.equals(ticket));
		assertEquals(LansavelUtil.getLocalTicket(game), ticket);
		assertTrue(LansavelUtil.isTouristSignin(game));
		assertTrue(LansavelUtil.isAccountNeedBind(game));
		// The guest's account name comes from the device this game runs on, so it is compared as a
		// fixed string.
		assertEquals("Guest@5f3a9c0d", LansavelUtil.getLocalAccount(game));
	}

	@Test
	public void facebookSignsInItsTestUser() throws Exception {
		Activity signin = Robolectric.buildActivity(LansavelSigninActivity.class).setup().get();
		click(signin, "FacebookBtn");
		runUntil(signin::isFinishing);
		// Facebook login gives LoginManager.TEST_USER_ID as the user. The SDK copies it into
		// Utils.facebookUserID and signs in with it.
		assertEquals(LoginManager.TEST_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
		assertEquals(LoginManager.TEST_USER_ID, Utils.facebookUserID);
		assertEquals(LansavelUtil.getLocalTicket(game), shadowOf(signin).getResultIntent().getStringExtra("ticket"));
		assertEquals(toast("facebook_login_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutForgetsTheSignedInUser() throws Exception {
		LansavelUtil.backendSignupWithEmail(game, "player_four", "secret123", "four@example.com");
		assertEquals(32, LansavelUtil.backendSignin(game, "player_four", "secret123").length());
		// Account and email are stored by hand, as a sign-in screen would, so the logout has all
		// three values to clear.
		Utils.storageTicket(game, "account", "player_four");
		Utils.storageTicket(game, "email", "four@example.com");
		assertEquals("four@example.com", LansavelUtil.getLocalEmail(game));

		LansavelUtil.markLogout(game);
		assertEquals("", LansavelUtil.getLocalTicket(game));
		assertEquals("", LansavelUtil.getLocalAccount(game));
		assertEquals("", LansavelUtil.getLocalEmail(game));
	}
}
