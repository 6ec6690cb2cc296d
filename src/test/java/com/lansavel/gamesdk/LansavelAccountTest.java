/*
 * Drives the account screens and backend calls of LansavelUtil end to end under Robolectric: the
 * float menu, logout, password change and reset, email and guest binding, card and coin recharge,
 * requests that fail, OAuth tracking and the Facebook dialogs. Each test starts a game activity
 * through LansavelGame.start() and gets an account name of its own. signUp stores the ticket and
 * account the way the sign-up screen does, so screens opened afterwards see a signed-in user.
 * Answers that arrive later, such as toasts, finishing activities or dialogs, are awaited with
 * runUntil. Direct backend calls are checked by their return strings: a 32-character ticket on
 * success, or codes such as "-2", "-7" and "-8".
 */
package com.lansavel.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.find;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.dnl.lansavel.start.Servers;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.lansavel.gamesdk.activities.LansavelCSActivity;
import com.lansavel.gamesdk.activities.LansavelEmailBindActivity;
import com.lansavel.gamesdk.activities.LansavelModifyPasswordActivity;
import com.lansavel.gamesdk.activities.LansavelPayActivity;
import com.lansavel.gamesdk.activities.LansavelResetPasswordByEmailActivity;
import com.lansavel.gamesdk.activities.LansavelTouristBindActivity;
import com.lansavel.gamesdk.activities.LansavelUserCenterActivity;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.lansavel.gamesdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class LansavelAccountTest {
	/**
	 * Static, so it keeps counting across all tests in this class's run; it makes names differ
	 * even when two nanoTime values agree modulo 10^8.
	 */
	private static int accounts = 0;
	/**
	 * Rebuilt in setUp for every test; every helper below reads and stores its tickets through
	 * this activity.
	 */
	private Activity game;
	private String account;

	@Before
	public void setUp() throws Exception {
		game = LansavelGame.start();
		// % binds tighter than +, and the prefix ++ runs before concatenation. For example,
		// nanoTime 1234567890123 with accounts at 0 gives "account_67890123_1".
		account = "account_" + System.nanoTime() % 100000000 + "_" + ++accounts;
	}

	/** Signs up a new account and stores its ticket, as the sign-up screen does. */
	private void signUp(String password, String email) {
		// A null email picks the plain sign-up and anything else the email one. Whatever string
		// comes back is stored under "ticket" as it is.
		String ticket = email == null ? LansavelUtil.backendSignup(game, account, password)
				: LansavelUtil.backendSignupWithEmail(game, account, password, email);
		Utils.storageTicket(game, "ticket", ticket);
		Utils.storageTicket(game, "account", account);
	}

	/**
	 * Looks up a string resource by its name at run time and compares it with the latest toast. No
	 * toast yet gives false; a name with no resource makes getString throw
	 * Resources.NotFoundException.
	 */
	private boolean toastIs(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()))
				.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatMenuShowsWhileSignedInAndOpensTheUserCenter() throws Exception {
		// The menu does not show at first, even with services started. It only appears after
		// signUp stores a ticket, so the wait that follows is what proves the menu reacts to
		// sign-in.
		Screens.startServices();
		FloatWindowManager floats = FloatWindowManager.getInstance(game);
		assertFalse(floats.isWindowShowing());
		signUp("secret123", null);
		runUntil(floats::isWindowShowing);

		View menu = floats.createMenuWindow(game);
		click(menu, "ibUserCenterR");
		// Clicks on the menu start no real activity. The shadow records the intent, and the next
		// line checks which screen it targets.
		Intent center = shadowOf(game).getNextStartedActivity();
		assertEquals(LansavelUserCenterActivity.class.getName(), center.getComponent().getClassName());
		// Built from the recorded intent so that its extras reach the user center. Its AccountText
		// must then show the stored "userid".
		Activity shown = Robolectric.buildActivity(LansavelUserCenterActivity.class, center).setup().get();
		assertEquals(Utils.takeTicket(game, "userid"), ((android.widget.TextView) find(shown, "AccountText")).getText().toString());

		click(menu, "ibHideR");
		assertFalse(floats.isWindowShowing());
		// Hiding the menu also stops FloatWindowService, and the shadow records the stop.
		assertEquals(FloatWindowService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void logoutRemovesTheFloatMenu() throws Exception {
		// Here the sign-up comes before the services start, the reverse of the test above, so both
		// orders are covered.
		signUp("secret123", null);
		Screens.startServices();
		FloatWindowManager floats = FloatWindowManager.getInstance(game);
		runUntil(floats::isWindowShowing);
		LansavelUtil.markLogout(game);
		runUntil(() -> !floats.isWindowShowing());
	}

	@Test
	public void modifiesThePasswordAfterTheOldOneIsChecked() throws Exception {
		signUp("secret123", null);
		Activity modify = Robolectric.buildActivity(LansavelModifyPasswordActivity.class).setup().get();
		type(modify, "OriginPasswordField", "notmypassword");
		type(modify, "passwdField", "newsecret456");
		// The repeat differs only in letter case. The toast is asserted right after the click,
		// with no wait, so this check runs on the screen before any request is sent.
		type(modify, "repeatPasswdField", "NewSecret456");
		click(modify, "ModifyPasswordBtn");
		assertTrue("the repeat differs in case", toastIs("password_verify_fail"));
		type(modify, "repeatPasswdField", "newsecret456");
		click(modify, "ModifyPasswordBtn");
		// With a matching repeat the form goes to the server, which refuses the wrong old
		// password. That answer comes later, so it is awaited.
		runUntil(() -> toastIs("status_origin_password_invalid"));

		type(modify, "OriginPasswordField", "secret123");
		click(modify, "ModifyPasswordBtn");
		runUntil(modify::isFinishing);
		// "-2" for the old password, and a 32-character ticket for the new one, show that the
		// change reached the server.
		assertEquals("-2", LansavelUtil.backendSignin(game, account, "secret123"));
		assertEquals(32, LansavelUtil.backendSignin(game, account, "newsecret456").length());

		// A 32-character ticket the server never issued replaces the stored one, so the next call
		// is refused with "-7".
		Utils.storageTicket(game, "ticket", "0123456789abcdef0123456789abcdef");
		assertEquals("an unknown ticket is refused", "-7", LansavelUtil.backendModifyPassword(game, "newsecret456", "other789"));
	}

	@Test
	public void resetsThePasswordWithTheEmailedCode() throws Exception {
		String email = account + "@lansavel.example";
		signUp("secret123", email);
		// Signed out first, so the reset has to work from the account name and the emailed code
		// alone.
		LansavelUtil.markLogout(game);
		Activity reset = Robolectric.buildActivity(LansavelResetPasswordByEmailActivity.class).setup().get();
		type(reset, "AccountField", account);
		click(reset, "sendVerifyCodeBtn");
		runUntil(() -> toastIs("status_verifycode_sent_success"));
		type(reset, "verifyCodeField", "wrong0");
		type(reset, "passwdField", "reset789");
		click(reset, "bindEmailBtn");
		runUntil(() -> toastIs("status_verify_code_invalid"));

		// Servers.lastCode gives the code last sent to this address; the earlier "wrong0" stands
		// for any code that does not match.
		type(reset, "verifyCodeField", Servers.lastCode(email));
		click(reset, "bindEmailBtn");
		runUntil(reset::isFinishing);
		assertEquals("-2", LansavelUtil.backendSignin(game, account, "secret123"));
		assertEquals(32, LansavelUtil.backendSignin(game, account, "reset789").length());
	}

	@Test
	public void resetByCodeRefusesARepeatInOtherCase() throws Exception {
		// ResetPasswordBtn and then HasCodeBtn lead to the panel for users who already hold a
		// code. The case mismatch is caught before sending, so neither the email nor the code
		// needs to be known to the server.
		Activity cs = Robolectric.buildActivity(LansavelCSActivity.class).setup().get();
		click(cs, "ResetPasswordBtn");
		click(cs, "HasCodeBtn");
		type(cs, "EmailField", account + "@lansavel.example");
		type(cs, "VerifycodeField", "123456");
		type(cs, "passwdField", "reset789");
		type(cs, "repeatPasswdField", "RESET789");
		click(cs, "ModifyPasswordBtn");
		assertTrue(toastIs("password_verify_fail"));
	}

	@Test
	public void bindsAnEmailWithItsCode() throws Exception {
		signUp("secret123", null);
		String email = account + "@lansavel.example";
		// A fresh account signed up without an email must report that it needs one.
		assertTrue(LansavelUtil.isNeedEmailBind(game));
		Activity bind = Robolectric.buildActivity(LansavelEmailBindActivity.class).setup().get();
		type(bind, "EmailField", email);
		click(bind, "sendVerifyCodeBtn");
		runUntil(() -> toastIs("status_verifycode_sent_success"));
		type(bind, "verifyCodeField", "wrong0");
		click(bind, "bindEmailBtn");
		runUntil(() -> toastIs("status_email_bind_fail"));
		type(bind, "verifyCodeField", Servers.lastCode(email));
		click(bind, "bindEmailBtn");
		// Success is shown by a msgText view appearing; find gives null until then.
		runUntil(() -> find(bind, "msgText") != null);

		assertEquals("a bound account takes no second email", "-8", LansavelUtil.backendEmailBindSend(game, "other@lansavel.example"));
	}

	@Test
	public void guestBindsAnAccount() throws Exception {
		// A device of its own: the server binds this guest for good.
		android.provider.Settings.Secure.putString(game.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
				"b1" + System.nanoTime() % 100000000000000L);
		assertEquals(32, LansavelUtil.touristSignin(game).length());
		// showBind starts the bind screen through an intent; it is taken from the shadow and
		// passed to the activity it opens.
		LansavelUtil.showBind(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity bind = Robolectric.buildActivity(LansavelTouristBindActivity.class, intent).setup().get();
		type(bind, "accountField", account);
		type(bind, "passwdField", "guestsecret1");
		click(bind, "signupBtn");
		runUntil(bind::isFinishing);
		// After binding, the local account is the chosen name, and the guest no longer counts as
		// needing a bind.
		assertEquals(account, LansavelUtil.getLocalAccount(game));
		assertFalse(LansavelUtil.isAccountNeedBind(game));
		assertEquals(32, LansavelUtil.backendSignin(game, account, "guestsecret1").length());

		// The same device asks again under a new name. The server answers tourist_been_bound,
		// because a bound guest stays bound.
		Activity again = Robolectric.buildActivity(LansavelTouristBindActivity.class).setup().get();
		type(again, "accountField", account + "x");
		type(again, "passwdField", "guestsecret1");
		click(again, "signupBtn");
		runUntil(() -> toastIs("tourist_been_bound"));
	}

	@Test
	public void rechargesWithACard() throws Exception {
		// A static flag that may still be set from another test in the same run. It is cleared so
		// that only the sign-in state decides what showRecharge does.
		Utils.RechargeActivityShown = false;
		LansavelUtil.showRecharge(game, "server-1", 100, "gems_100");
		assertTrue(toastIs("login_at_first"));
		// Without a stored ticket, only the login_at_first toast appears and no pay screen starts.
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		signUp("secret123", null);
		LansavelUtil.showRecharge(game, "server-1", 100, "gems_100");
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity pay = Robolectric.buildActivity(LansavelPayActivity.class, intent).setup().get();
		// 10^11 plus a value below 10^11 always gives 12 digits, for example 34567890123 becomes
		// 134567890123. It differs per run, so the server has not used it before.
		String card = String.valueOf(100000000000L + System.nanoTime() % 100000000000L);
		// A 5-digit serial is refused, and that answer comes later. The 10-digit serial then goes
		// through with the same pass.
		type(pay, "cardNoField", "12345");
		type(pay, "cardPassField", card);
		click(pay, "card_confirm");
		runUntil(() -> toastIs("status_login_with_recheck_card"));
		type(pay, "cardNoField", "1234567890");
		click(pay, "card_confirm");
		runUntil(() -> find(pay, "msgText") != null);
		click(pay, "CloseBtn");
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Closing the success page returns RESULT_OK with a transactionId of exactly 19
		// characters.
		assertEquals(19, shadowOf(pay).getResultIntent().getStringExtra("transactionId").length());

		// Reopened with the same intent and the same pass, so the server now reports the card as
		// used.
		Activity again = Robolectric.buildActivity(LansavelPayActivity.class, intent).setup().get();
		type(again, "cardNoField", "1234567890");
		type(again, "cardPassField", card);
		click(again, "card_confirm");
		runUntil(() -> toastIs("status_card_used"));
	}

	@Test
	public void bluePayLeavesTheOrderUnpaid() throws Exception {
		signUp("secret123", null);
		LansavelUtil.showRecharge(game, "server-1", 100, "gems_100");
		Activity pay = Robolectric.buildActivity(LansavelPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		click(pay, "card_bluecoins");
		// The coin panel's confirm is refused, and the refusal is shown as an AlertDialog titled
		// "Fail" rather than as a toast.
		click(pay, "bluecoin_confirm");
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fail", shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Not paid"));
		// bluecoin_confirm is still found, so no success page replaced the coin panel.
		assertNotNull("no success page", find(pay, "bluecoin_confirm"));

		// The card panel then pays with its own channel.
		type(pay, "cardNoField", "1234567890");
		type(pay, "cardPassField", String.valueOf(100000000000L + System.nanoTime() % 100000000000L));
		click(pay, "card_confirm");
		runUntil(() -> find(pay, "msgText") != null);
		List<String> orders = new ArrayList<String>();
		// The path is relative to the working directory. Only lines starting with "order " are
		// kept, and the last one must carry the card channel's name, not the coin channel's. An
		// empty list would make get(-1) throw.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/standin/server.log"))) {
			if (line.startsWith("order ")) {
				orders.add(line);
			}
		}
		assertTrue(orders.get(orders.size() - 1), orders.get(orders.size() - 1).contains(": viettel "));
	}

	@Test
	public void bluePayOrdersThatFailCloseTheProgress() throws Exception {
		signUp("secret123", null);
		LansavelUtil.showRecharge(game, "server-1", 100, "gems_100");
		Activity pay = Robolectric.buildActivity(LansavelPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The ticket is swapped after the pay screen has opened, so the screen is already built,
		// but both orders are placed with a ticket the server refuses.
		Utils.storageTicket(game, "ticket", "0123456789abcdef0123456789abcdef");
		click(pay, "card_bluecoins");
		click(pay, "bluecoin_confirm");
		runUntil(() -> toastIs("status_login_with_recharge_fail"));
		// The latest dialog is the progress shown while the order ran; a failed order must have
		// closed it.
		assertFalse("the coin order's progress is closed", ShadowDialog.getLatestDialog().isShowing());

		// Clears the earlier toast, so the next wait cannot be met by the coin order's failure.
		ShadowToast.reset();
		click(pay, "bluesms_confirm");
		// The SMS order first asks for confirmation; pressing the positive button is what places
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runUntil(() -> toastIs("status_login_with_recharge_fail"));
		assertFalse("the SMS order's progress is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedRequestsEndWithoutAResult() throws Exception {
		signUp("secret123", null);
		String base = Utils.baseURL;
		// .invalid is a domain reserved never to resolve, so every request fails. The calls must
		// then come back with "" and not hang.
		Utils.baseURL = "https://offline.invalid/";
		try {
			assertEquals("", within20Seconds(() -> LansavelUtil.backendModifyPassword(game, "secret123", "other789")));
			assertEquals("", within20Seconds(() -> LansavelUtil.touristSignin(game)));
		} finally {
			// Restored in finally, so later tests reach the server even if an assertion above
			// fails.
			Utils.baseURL = base;
		}
		Utils.serverCode = "server-1";
		// No active network: the recharge call must still return "" within the time limit.
		shadowOf((android.net.ConnectivityManager) game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("offline", "", within20Seconds(() -> LansavelUtil.doVietnamRecharge(game, "viettel", "1234567890", "123456789012", 100, "gems_100", "")));
	}

	/** A call that the screens make on a worker thread, which must end. */
	private static String within20Seconds(java.util.concurrent.Callable<String> call) throws Exception {
		java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
		try {
			return worker.submit(call).get(20, java.util.concurrent.TimeUnit.SECONDS);
		} finally {
			worker.shutdownNow();
		}
	}

	@Test
	public void oauthSignupTracksTheSignIn() throws Exception {
		LansavelUtil.backendOauthSignup(game, "oauth" + System.nanoTime() % 100000000, "facebook");
		// ShadowLog keeps every log line. Any entry under the AppsFlyer tag whose message starts
		// with "event af_" counts as the tracked sign-in.
		runUntil(() -> ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.startsWith("event af_")));
	}

	@Test
	public void facebookRequestReachesTheGamesCallback() throws Exception {
		// Filled by all three callbacks, so the order of entries shows the order in which they
		// fired.
		final List<String> results = new ArrayList<String>();
		LansavelUtil.showFacebookRequestWithCallBack(game, "Help me", "Send me a life", CallbackManager.Factory.create(),
				new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						results.add(result.getRequestRecipients().get(0));
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});
		// The request's callback must come first, so it is awaited before the share and the invite
		// are started.
		runUntil(() -> !results.isEmpty());

		LansavelUtil.showFacebookShareWithCallBack(game, "Title", "https://lansavel.example/", "https://lansavel.example/icon.png",
				"Come and play", CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						results.add("shared");
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});
		LansavelUtil.showFacebookSendWithCallBack(game, "https://lansavel.example/app", "https://lansavel.example/icon.png",
				CallbackManager.Factory.create(), new FacebookCallback<AppInviteDialog.Result>() {
					@Override
					public void onSuccess(AppInviteDialog.Result result) {
						results.add("invited");
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});
		// Runs for a fixed time and does not wait on a condition: the share and invite callbacks
		// must both have fired by then.
		Screens.run(200);
		assertEquals("the share's and the invite's callbacks", List.of("friend-1", "shared", "invited"), results);
	}
}
