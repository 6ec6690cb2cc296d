/*
 * Drives the SDK's TestActivity through registration, binding, user settings, the float view,
 * auto-login, refused and saved logins, a security code and payment, against the local server.
 * Many steps change views inside one activity, so it waits on a view becoming visible instead of a
 * new screen. Codes are read from the server's log, and each step relies on the account state the
 * step before it left.
 */
package com.dravinex.dnl.lansavel.start;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.lastToast;
import static com.dravinex.dnl.lansavel.start.Screens.open;
import static com.dravinex.dnl.lansavel.start.Screens.run;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.save;
import static com.dravinex.dnl.lansavel.start.Screens.type;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.view.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the ZQ SDK's own TestActivity with the stand-in server up; a person uses its buttons and
 * the login screens. Run by the README's ZQ start command, not by the test run.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZqStart {
	private static final String TAG = "Start";

	@Test
	public void start() throws Exception {
		// Sends Log output, including Start lines, to standard output.
		ShadowLog.stream = System.out;
		// The server must be listening before TestActivity makes its first request.
		Servers.ensureStarted();
		Screens.device();
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Lets start-up run for about a second before collecting the services it asked for.
		run(1000);
		Screens.startServices();
		save(test, "zq_test_activity");

		// No account yet: a quick registration, which saves the account's picture, then logs in.
		test.showLogin(null);
		Activity login = open(test);
		save(login, "zq_login_new");
		click(login, "zq_btn_login_nsaved_register");
		// The quick registration shows a dialog rather than a screen, found by a button that only
		// it has.
		Dialog quick = waitForDialog("zq_btn_quick_reg_login");
		lastToast();
		Screens.saveView(quick.getWindow().getDecorView(), "zq_quick_registration");
		// click with a View looks the id up inside the dialog's decor view.
		click(quick.getWindow().getDecorView(), "zq_btn_quick_reg_login");
		runUntil(login::isFinishing);
		// Logs login state, uid and token for the log.
		logState();

		// The quick account binds an email in the user center, with the code that the server sends.
		ZQGameSDK.getInstance().showUser();
		Activity bind = open(test);
		save(bind, "zq_user_quick_account");
		click(bind, "zq_btn_user_nbind_bind");
		type(bind, "zq_et_register_phone", "quick@zq.test");
		click(bind, "zq_btn_register_confirm");
		// Sending the email switches the same activity to its code view; that switch is the signal
		// that the code was sent.
		runUntil(() -> Screens.find(bind, "zq_view_bind_check").getVisibility() == View.VISIBLE);
		// Reads the text after the last space of the newest server log line with this prefix.
		type(bind, "zq_et_register_check_code", Servers.lastLog("code for quick@zq.test: "));
		save(bind, "zq_user_bind_code");
		click(bind, "zq_btn_register_check_confirm");
		runUntil(() -> Screens.find(bind, "view_zq_bind_setting").getVisibility() == View.VISIBLE);
		type(bind, "zq_et_register_setting_nickname", "QuickOne");
		type(bind, "zq_et_register_setting_pwd", "quick123");
		type(bind, "zq_et_register_setting_rpwd", "quick123");
		click(bind, "zq_btn_register_setting_confirm");
		runUntil(() -> Screens.find(bind, "zq_view_user_bind").getVisibility() == View.VISIBLE);
		save(bind, "zq_user_bound");
		click(bind, "zq_ll_user_main_close");

		// Log out (TestActivity opens the login again): the saved account is offered.
		test.logout(null);
		login = open(test);
		save(login, "zq_login_saved");

		// An email registration from the login page.
		click(login, "zq_btn_login_saved_other");
		click(login, "zq_btn_login_register");
		// login is reassigned, so it is not effectively final; this copy lets the lambdas below
		// capture it.
		Activity register = login;
		runUntil(() -> Screens.find(register, "zq_view_register").getVisibility() == View.VISIBLE);
		type(login, "zq_et_register_phone", "player@zq.test");
		click(login, "zq_btn_register_confirm");
		runUntil(() -> Screens.find(register, "zq_view_register_setting").getVisibility() == View.VISIBLE);
		type(login, "zq_et_register_setting_nickname", "ZqPlayer");
		type(login, "zq_et_register_setting_pwd", "secret12");
		type(login, "zq_et_register_setting_rpwd", "secret12");
		save(login, "zq_register_setting");
		click(login, "zq_btn_register_setting_confirm");
		runUntil(register::isFinishing);
		logState();

		// The game's stats calls.
		ZQApiClient api = ZQApiClient.getInstance();
		api.OnLogin("player@zq.test", "s1", "ZqPlayer", "role-1");
		api.OnNewRoles("s1", "role-1");
		api.OnLevelUp("s1", "role-1", "2");
		api.OnVipLvUp("s1", "1");
		api.OnPay("s1", "gems_100", "100", "TWD");
		// Gives the worker threads time to send the stats calls.
		run(1000);

		// The user center: a new nickname, a new password (the old one is checked first).
		ZQGameSDK.getInstance().showUser();
		Activity user = open(test);
		save(user, "zq_user_center");
		click(user, "zq_btn_user_bind_setting");
		click(user, "zq_rl_setting_nick");
		type(user, "zq_et_setting_nick_nick", "ZqHero");
		click(user, "zq_btn_setting_nick_confirm");
		run(1000);
		save(user, "zq_user_settings");
		click(user, "zq_rl_setting_pwd");
		// A wrong old password first, then the right one; each result is only logged from its
		// toast.
		type(user, "zq_et_setting_pwd_opwd", "wrong12");
		type(user, "zq_et_setting_pwd_npwd", "secret34");
		type(user, "zq_et_setting_pwd_rnpwd", "secret34");
		click(user, "zq_btn_setting_pwd_confirm");
		run(1000);
		lastToast();
		type(user, "zq_et_setting_pwd_opwd", "secret12");
		click(user, "zq_btn_setting_pwd_confirm");
		run(1000);
		lastToast();
		// A new head picture, chosen from the gallery and cropped (the device's part), is uploaded.
		click(user, "zq_rl_setting_head");
		Screens.saveView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "zq_head_choice");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "zq_btn_setting_img_photo");
		// Plays the gallery and crop results back to the user screen, writing the JPEG files the
		// crop asked for.
		Screens.pickAndCrop(user);
		// The upload is done when the image URL ends with the uid plus ".jpg". String.valueOf
		// turns a null URL into "null", so the wait keeps going.
		runUntil(() -> String.valueOf(api.getUserImg()).endsWith(ZQGameSDK.getInstance().getLoginUid() + ".jpg"));
		Log.i(TAG, "head picture: " + api.getUserImg());
		run(500);
		lastToast();
		save(user, "zq_user_head");
		// Two backs return from the settings pages to the main user page, which is then closed.
		click(user, "zq_ll_user_main_back");
		click(user, "zq_ll_user_main_back");
		click(user, "zq_ll_user_main_close");

		// The float view, shown while logged in: its panel opens the user center and the girl.
		Screens.onTop(test);
		test.showFloatView(null);
		// Showing the float view starts a service, which only runs once collected here.
		Screens.startServices();
		FloatViewManager floats = FloatViewManager.getInstance(test);
		runUntil(() -> floats.getZqGirlData() != null);
		run(1000);
		// The float views are private fields, read by reflection for their pictures.
		Screens.saveView(field(floats, "floatIcon"), "zq_float_idle");
		floats.showOpenMenu();
		View panel = field(floats, "zqGirlRightFloatView");
		Screens.saveView(panel, "zq_float_panel");
		click(panel, "zq_girl_btn_2");
		Activity girl = open(test);
		save(girl, "zq_girl_infor");
		test.hideFloatView(null);
		// Collects the stop that hideFloatView asked for, destroying the service.
		Screens.startServices();

		// The next showLogin logs in the last account by itself.
		test.showLogin(null);
		Activity auto = open(test);
		save(auto, "zq_auto_login");
		runUntil(auto::isFinishing);
		logState();

		// A wrong password is refused with the server's message; then the saved list.
		test.logout(null);
		login = open(test);
		click(login, "zq_btn_login_saved_other");
		type(login, "zq_et_login_phone", "player@zq.test");
		type(login, "zq_et_login_pwd", "secret12");
		click(login, "zq_btn_login_login");
		// secret12 was replaced by secret34 above, so the server refuses it with r_pwd_error.
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals(test.getString(
				test.getResources().getIdentifier("r_pwd_error", "string", test.getPackageName()))));
		lastToast();
		save(login, "zq_login_refused");
		click(login, "zq_ll_login_main_back");
		click(login, "zq_rl_login_saved_acc");
		// The saved-account list is a popup window, taken as the latest one shown.
		View list = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		run(200);
		Screens.saveView(list, "zq_saved_accounts");
		ListView accounts = (ListView) list.findViewById(login.getResources().getIdentifier("zq_lv_account_pop", "id", login.getPackageName()));
		Log.i(TAG, "saved accounts: " + accounts.getAdapter().getCount());
		// Choose the second account, then delete the first one of the list.
		click(accounts.getAdapter().getView(1, null, accounts), "zq_ll_account_item");
		Log.i(TAG, "chosen: " + ((android.widget.TextView) Screens.find(login, "zq_tv_login_saved_acc")).getText());
		// Reopens the list, since choosing an account closed it, then deletes index 0.
		click(login, "zq_rl_login_saved_acc");
		click(accounts.getAdapter().getView(0, null, accounts), "zq_rl_account_item_del");
		Log.i(TAG, "saved accounts after a delete: " + accounts.getAdapter().getCount());
		save(login, "zq_login_saved_after_delete");

		// Forgot the password: the server mails a code.
		click(login, "zq_btn_login_saved_other");
		click(login, "zq_tv_login_forget");
		type(login, "zq_et_password_phone", "player@zq.test");
		click(login, "zq_btn_password_confirm");
		// The reset request has no finishing signal here, so it runs a fixed 1.5 seconds.
		run(1500);
		lastToast();
		save(login, "zq_find_password");

		// The terms page, then Facebook.
		click(login, "zq_ll_login_main_back");
		click(login, "zq_btn_login_register");
		run(500);
		click(login, "zq_tv_register_terms");
		Activity terms = open(login);
		save(terms, "zq_register_terms");
		click(login, "zq_ll_login_main_back");
		click(login, "zq_ll_login_main_back");
		click(login, "fb_login");
		// Same reason as register: the lambda needs a variable that is never reassigned.
		Activity facebook = login;
		runUntil(facebook::isFinishing);
		logState();

		// After three registrations the server wants a security code for the next one.
		test.logout(null);
		Activity again = open(test);
		click(again, "zq_btn_login_saved_other");
		click(again, "zq_btn_login_register");
		Dialog scode = waitForDialog("zq_btn_scode_check_confirm");
		// A wrong code must be refused with r_experience_error.
		type(scode, "zq_et_scode_check_code", "0000");
		Screens.saveView(scode.getWindow().getDecorView(), "zq_security_code");
		click(scode.getWindow().getDecorView(), "zq_btn_scode_check_confirm");
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals(test.getString(
				test.getResources().getIdentifier("r_experience_error", "string", test.getPackageName()))));
		lastToast();
		// Clears the old dialog so waitForDialog waits for the new one rather than returning the
		// closed dialog.
		ShadowDialog.reset();
		click(again, "zq_btn_login_register");
		scode = waitForDialog("zq_btn_scode_check_confirm");
		// Takes the code the server logged for this request.
		type(scode, "zq_et_scode_check_code", Servers.lastLog("security code: "));
		click(scode.getWindow().getDecorView(), "zq_btn_scode_check_confirm");
		runUntil(() -> Screens.find(again, "zq_view_register").getVisibility() == View.VISIBLE);
		save(again, "zq_register_after_security_code");

		// Pay: MyCard (its stand-in takes no money) and Google Play (nothing owned).
		test.pay(null);
		Screens.saveView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "zq_pay_choice");
		// Item 1 of the pay choice opens the card payment screen; its result goes straight back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity myCard = open(test);
		Screens.returnResult(myCard, test);
		test.pay(null);
		// Item 0 is Google Play.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity iab = open(test);
		run(500);
		save(iab, "zq_google_play");
		test.logout(null);
		logState();
	}

	/**
	 * Waits until the latest dialog is showing and holds the given button, so an earlier dialog
	 * does not match.
	 */
	private static Dialog waitForDialog(String buttonId) throws Exception {
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.find(ShadowDialog.getLatestDialog(), buttonId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads a private field of the given object's own class; the value must be a View.
	 */
	private static View field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (View) field.get(owner);
	}

	/**
	 * Only logs; nothing is checked.
	 */
	private static void logState() {
		ZQGameSDK sdk = ZQGameSDK.getInstance();
		Log.i(TAG, "isLogined = " + sdk.isLogined() + ", uid = '" + sdk.getLoginUid() + "', token = '" + sdk.getLoginAccessToken() + "'");
	}
}
