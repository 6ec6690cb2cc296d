/*
 * Drives the SDK's login flows end to end: init with and without an app id, quick and email
 * registration, password login, choosing and deleting saved accounts, automatic login of the last
 * account across a screen recreate, Facebook login, password recovery by a mailed code, and a
 * stats call. setUp starts a new process through ZqProcess.start and builds a fresh email;
 * registerByApi creates accounts straight through ZQApiClient, while showLogin starts the SDK's
 * login and opens the screen it launches. Security codes and mailed codes are read back from the
 * server log with Servers.lastLog, and tests that check saved data clear ZQConfig's static
 * zqConfig so the next getAppConfig builds it anew.
 */
package com.dravinex.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.dnl.lansavel.start.Servers;
import com.dravinex.gamesdk.activity.ZQAutoLoginActivity;
import com.dravinex.gamesdk.activity.ZQLoginActivity;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class ZqLoginTest {
	/**
	 * Static, so it keeps counting across the tests of the class; each setUp raises it, which
	 * keeps emails and nicknames apart even when two nanoTime values agree in their low digits.
	 */
	private static int accounts = 0;
	private TestActivity test;
	/**
	 * One code per login callback, in the order the callbacks arrive.
	 */
	private final List<Integer> loginResults = new ArrayList<Integer>();
	private String email;

	@Before
	public void setUp() throws Exception {
		test = ZqProcess.start();
		email = "p" + System.nanoTime() % 100000000 + "_" + ++accounts + "@zq.test";
	}

	private Activity showLogin() throws Exception {
		// The callback is registered first; Screens.open then opens the activity that the SDK's
		// login started from the test activity.
		ZQGameSDK.getInstance().login((code, desc, result) -> loginResults.add(code));
		return Screens.open(test);
	}

	private String text(String name) {
		// Strings are looked up by resource name so toasts are compared with the app's own text.
		return test.getString(test.getResources().getIdentifier(name, "string", test.getPackageName()));
	}

	private void waitForToast(String name) throws Exception {
		runUntil(() -> text(name).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks a button that may first need the server's security code, typed as a person would. */
	private void clickPastSecurityCode(Activity login, String button, java.util.function.BooleanSupplier done) throws Exception {
		// Dialogs remembered from earlier steps are cleared, so an old security dialog is not
		// taken for a new one.
		ShadowDialog.reset();
		click(login, button);
		// The click either reaches its goal at once or shows the security-code dialog first; the
		// wait ends on whichever comes.
		runUntil(() -> done.getAsBoolean() || scodeDialog() != null);
		if (!done.getAsBoolean()) {
			Dialog dialog = scodeDialog();
			// The code is taken from the server log line that starts with "security code: ".
			Screens.type(dialog, "zq_et_scode_check_code", Servers.lastLog("security code: "));
			click(dialog.getWindow().getDecorView(), "zq_btn_scode_check_confirm");
			runUntil(done);
		}
	}

	private static Dialog scodeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only while it shows and holds the security confirm button; otherwise the
		// result is null.
		return dialog != null && dialog.isShowing() && Screens.find(dialog, "zq_btn_scode_check_confirm") != null ? dialog : null;
	}

	private Account registerByApi(String password) {
		// The nickname joins "N", the counter and nanoTime modulo 100000, e.g. "N312345".
		return ZQApiClient.getInstance().register(email, password, "N" + accounts + (System.nanoTime() % 100000), "", "");
	}

	@Test
	public void initAnswersByItsSetting() {
		List<Integer> results = new ArrayList<Integer>();
		ZQGameSetting noAppId = new ZQGameSetting();
		noAppId.setAppKey("1");
		// The first setting has an app key but no app id; the second has both.
		ZQGameSDK.getInstance().init(test, noAppId, (code, desc, result) -> results.add(code));
		ZQGameSetting setting = new ZQGameSetting();
		setting.setAppId("test001");
		setting.setAppKey("1");
		ZQGameSDK.getInstance().init(test, setting, (code, desc, result) -> results.add(code));
		// Codes are in call order: -10 for the setting without an app id, 0 for the full one.
		assertEquals(List.of(-10, 0), results);
	}

	@Test
	public void quickRegistrationMakesAnAccountAndLogsIn() throws Exception {
		Activity login = showLogin();
		// Done once the latest dialog holds the quick-registration login button.
		clickPastSecurityCode(login, "zq_btn_login_nsaved_register",
				() -> ShadowDialog.getLatestDialog() != null && Screens.find(ShadowDialog.getLatestDialog(), "zq_btn_quick_reg_login") != null);
		Dialog quick = ShadowDialog.getLatestDialog();
		// Quick registration has already saved the new account as the first user, and its picture
		// file must exist.
		Account saved = ZQConfig.getAppConfig(test).getUsers().get(0);
		assertTrue("the account's picture", new File(ImageUtils.getAccountPath(saved.getAccId())).isFile());
		click(quick.getWindow().getDecorView(), "zq_btn_quick_reg_login");
		runUntil(login::isFinishing);
		assertTrue(ZQGameSDK.getInstance().isLogined());
		// Exactly one login callback, with code 0.
		assertEquals(List.of(0), loginResults);
	}

	@Test
	public void emailRegistrationRefusesATakenAccount() throws Exception {
		assertEquals(0, registerByApi("secret12").getStatus());
		ZQGameSDK.getInstance().logout((code, desc, result) -> { });
		Activity login = showLogin();
		// The other-account button leaves the saved-account view for the full form.
		click(login, "zq_btn_login_saved_other");
		clickPastSecurityCode(login, "zq_btn_login_register", () -> Screens.find(login, "zq_view_register").getVisibility() == View.VISIBLE);
		// A value that is not an email gets the toast_check_email toast straight after the click,
		// so no wait is needed.
		type(login, "zq_et_register_phone", "not an email");
		click(login, "zq_btn_register_confirm");
		assertEquals(text("toast_check_email"), ShadowToast.getTextOfLatestToast());
		type(login, "zq_et_register_phone", email);
		click(login, "zq_btn_register_confirm");
		type(login, "zq_et_register_setting_nickname", "Taken" + accounts);
		type(login, "zq_et_register_setting_pwd", "secret12");
		type(login, "zq_et_register_setting_rpwd", "secret12");
		click(login, "zq_btn_register_setting_confirm");
		// The email was registered through the API at the start, so the refusal comes back as the
		// r_acc_repeard toast.
		waitForToast("r_acc_repeard");
		assertFalse(ZQGameSDK.getInstance().isLogined());
	}

	@Test
	public void accountLoginRefusesAWrongPassword() throws Exception {
		registerByApi("secret12");
		ZQGameSDK.getInstance().logout((code, desc, result) -> { });
		Activity login = showLogin();
		click(login, "zq_btn_login_saved_other");
		type(login, "zq_et_login_phone", email);
		type(login, "zq_et_login_pwd", "wrongpass1");
		click(login, "zq_btn_login_login");
		// The refusal arrives by toast; the same screen is then used again with the right
		// password.
		waitForToast("r_pwd_error");
		assertFalse(ZQGameSDK.getInstance().isLogined());
		type(login, "zq_et_login_pwd", "secret12");
		click(login, "zq_btn_login_login");
		runUntil(login::isFinishing);
		assertTrue(ZQGameSDK.getInstance().isLogined());
		// A logged-in SDK must hold a non-empty access token.
		assertTrue(ZQGameSDK.getInstance().getLoginAccessToken().length() > 0);
		// The request line in the server log shows the login went to an https address.
		assertNotNull("the password goes over https", Servers.lastLog("GET https://passport.example/login/"));
	}

	@Test
	public void savedAccountsAreChosenAndDeleted() throws Exception {
		registerByApi("secret12");
		// A "q" prefix gives a second, different account, so the popup lists two.
		email = "q" + email;
		registerByApi("secret34");
		ZQGameSDK.getInstance().logout((code, desc, result) -> { });
		Activity login = showLogin();
		click(login, "zq_rl_login_saved_acc");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(test.getResources().getIdentifier("zq_lv_account_pop", "id", test.getPackageName()));
		assertEquals(2, list.getAdapter().getCount());
		// The id in row 0 is read first; clicking that row must then put it in the saved-account
		// field.
		String other = ((Account) list.getAdapter().getItem(0)).getAccId();
		click(list.getAdapter().getView(0, null, list), "zq_ll_account_item");
		assertEquals(other, ((android.widget.TextView) Screens.find(login, "zq_tv_login_saved_acc")).getText().toString());

		click(login, "zq_rl_login_saved_acc");
		// Deleting row 0 leaves one entry in the adapter.
		click(list.getAdapter().getView(0, null, list), "zq_rl_account_item_del");
		assertEquals(1, list.getAdapter().getCount());
		Field config = ZQConfig.class.getDeclaredField("zqConfig");
		config.setAccessible(true);
		// Clearing the static config makes getAppConfig load it again, so the count checks what
		// was stored, not the list in memory.
		config.set(null, null);
		assertEquals("users.xml keeps the list", 1, ZQConfig.getAppConfig(test).getUsers().size());
	}

	@Test
	public void aSavedAccountWithoutATypeIsListedAndChosen() throws Exception {
		registerByApi("secret12");
		ZQGameSDK.getInstance().logout((code, desc, result) -> { });
		// An entry saved without its type.
		Account old = new Account();
		// The entry gets an id and an MD5 password but no type, and is appended to the in-memory
		// users after the registered account, so it is row 1.
		old.setAccId("old" + email);
		old.setPwd(MD5.md5("oldpass12"));
		ZQConfig.getAppConfig(test).getUsers().add(old);
		Activity login = showLogin();
		click(login, "zq_rl_login_saved_acc");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(test.getResources().getIdentifier("zq_lv_account_pop", "id", test.getPackageName()));
		View row = list.getAdapter().getView(1, null, list);
		click(row, "zq_ll_account_item");
		assertEquals(old.getAccId(), ((android.widget.TextView) Screens.find(login, "zq_tv_login_saved_acc")).getText().toString());
		Field config = ZQConfig.class.getDeclaredField("zqConfig");
		config.setAccessible(true);
		config.set(null, null);
		// After reloading, both the registered account and the added entry remain.
		assertEquals("users.xml keeps both", 2, ZQConfig.getAppConfig(test).getUsers().size());
	}

	@Test
	public void theLastAccountLogsInByItself() throws Exception {
		registerByApi("secret12");
		Activity login = showLogin();
		// Logging in with the saved account must turn on auto login in the config.
		click(login, "zq_btn_login_saved_login");
		runUntil(login::isFinishing);
		assertTrue(ZQConfig.getAppConfig(test).isAutoLogin());
		// With auto login on, a second login starts ZQAutoLoginActivity; peekNextStartedActivity
		// waits without removing the intent, and getNextStartedActivity then takes it.
		ZQGameSDK.getInstance().login((code, desc, result) -> loginResults.add(code));
		runUntil(() -> shadowOf(test).peekNextStartedActivity() != null);
		Intent intent = shadowOf(test).getNextStartedActivity();
		assertEquals(ZQAutoLoginActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the SDK's intent.
		ActivityController<ZQAutoLoginActivity> auto = Robolectric.buildActivity(ZQAutoLoginActivity.class, intent).setup();
		// The screen turns while the login runs: the new one shows the result.
		auto.recreate();
		// After recreate, auto.get() returns the new activity, which must finish and report the
		// login.
		runUntil(auto.get()::isFinishing);
		assertTrue(ZQGameSDK.getInstance().isLogined());
		// The last saved user must be the registered email.
		assertEquals(email, ZQConfig.getAppConfig(test).getUsers().get(ZQConfig.getAppConfig(test).getUsers().size() - 1).getAccId());

		ZQGameSDK.getInstance().logout((code, desc, result) -> { });
		assertFalse(ZQGameSDK.getInstance().isLogined());
		// After logout the uid is an empty string, not null.
		assertEquals("", ZQGameSDK.getInstance().getLoginUid());
		assertTrue("after a logout the login screen shows", showLogin() instanceof ZQLoginActivity);
	}

	@Test
	public void facebookLogsInItsTestUser() throws Exception {
		Activity login = showLogin();
		click(login, "zq_btn_fb_login_nsaved");
		runUntil(login::isFinishing);
		assertTrue(ZQGameSDK.getInstance().isLogined());
		assertEquals("4", ZQApiClient.getInstance().getUserType());
		assertEquals(LoginManager.TEST_USER_NAME, ZQApiClient.getInstance().getNickName());
	}

	@Test
	public void findsThePasswordWithTheMailedCode() throws Exception {
		registerByApi("secret12");
		ZQApiClient api = ZQApiClient.getInstance();
		// The code request for a registered email answers 0 and leaves the code in the server log.
		assertEquals(0, api.findpwdCode(email, "886"));
		// A wrong code gives status 112.
		assertEquals(112, api.findpwd(email, "newpass34", "000000x").getStatus());
		// The real code is read from the log line "code for <email>: ".
		Account account = api.findpwd(email, "newpass34", Servers.lastLog("code for " + email + ": "));
		assertEquals(0, account.getStatus());
		// findpwd takes the new password in plain text, while login here is given its MD5 hash:
		// the old "secret12" now gets 106 and the hashed new one gets 0.
		assertEquals(106, api.login(email, "secret12").getStatus());
		assertEquals(0, api.login(email, MD5.md5("newpass34")).getStatus());
		// An email that was never registered answers 103.
		assertEquals("an unknown account", 103, api.findpwdCode("nobody@zq.test", "886"));
	}

	@Test
	public void statsCallsReachTheServer() throws Exception {
		registerByApi("secret12");
		// OnLevelUp returns the server's status as an int, expected to be 1, and the log must show
		// the GET to the stats path.
		assertEquals("the server's status", 1, ZQApiClient.getInstance().OnLevelUp("s1", "role-" + accounts, "7"));
		assertNotNull(Servers.lastLog("GET stats.example/LevelUp/Default.aspx"));
	}
}
