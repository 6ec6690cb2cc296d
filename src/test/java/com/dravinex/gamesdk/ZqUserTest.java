/*
 * Tests the user center opened by ZQGameSDK.showUser: changing the nickname, changing the password
 * after a wrong old one is refused, binding an email to a quick account with a mailed code, and
 * uploading a new head picture. Most tests log in through signUp, which registers by ZQApiClient
 * and sets the account directly, so no login screen appears. Codes come from the server log
 * through Servers.lastLog, and the class runs in Robolectric's native graphics mode.
 */
package com.dravinex.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.click;
import static com.dravinex.dnl.lansavel.start.Screens.find;
import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static com.dravinex.dnl.lansavel.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.dnl.lansavel.start.Servers;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZqUserTest {
	private static int accounts = 0;
	private TestActivity test;
	private String email;

	@Before
	public void setUp() throws Exception {
		test = ZqProcess.start();
		email = "u" + System.nanoTime() % 100000000 + "_" + ++accounts + "@zq.test";
	}

	private Activity userCenter() throws Exception {
		ZQGameSDK.getInstance().showUser();
		// Opens the activity that showUser started from the test activity.
		return Screens.open(test);
	}

	private String text(String name) {
		return test.getString(test.getResources().getIdentifier(name, "string", test.getPackageName()));
	}

	private void signUp() {
		Account account = ZQApiClient.getInstance().register(email, "secret12", "U" + System.nanoTime() % 1000000, "", "");
		// Status 0 is required before the account is used as the login.
		assertEquals(0, account.getStatus());
		ZQApiClient.getInstance().setLoginAccount(account);
	}

	@Test
	public void changesTheNickname() throws Exception {
		signUp();
		Activity user = userCenter();
		assertTrue(user instanceof ZQUserActivity);
		click(user, "zq_btn_user_bind_setting");
		click(user, "zq_rl_setting_nick");
		// Counter plus nanoTime modulo 1000, e.g. "Nick2417".
		String nick = "Nick" + accounts + System.nanoTime() % 1000;
		type(user, "zq_et_setting_nick_nick", nick);
		click(user, "zq_btn_setting_nick_confirm");
		// The label updates only after the server answers, so the test waits for it; the client's
		// cached nickname must match too.
		runUntil(() -> nick.equals(((TextView) find(user, "zq_tv_setting_nick")).getText().toString()));
		assertEquals(nick, ZQApiClient.getInstance().getNickName());
	}

	@Test
	public void changesThePasswordAfterTheOldOneIsChecked() throws Exception {
		signUp();
		Activity user = userCenter();
		click(user, "zq_btn_user_bind_setting");
		click(user, "zq_rl_setting_pwd");
		type(user, "zq_et_setting_pwd_opwd", "wrong12");
		type(user, "zq_et_setting_pwd_npwd", "newpass34");
		type(user, "zq_et_setting_pwd_rnpwd", "newpass34");
		click(user, "zq_btn_setting_pwd_confirm");
		// The wrong old password is refused by toast; the new-password fields keep their text, so
		// only the old one is typed again.
		runUntil(() -> text("r_pwd_error").equals(ShadowToast.getTextOfLatestToast()));
		type(user, "zq_et_setting_pwd_opwd", "secret12");
		click(user, "zq_btn_setting_pwd_confirm");
		runUntil(() -> text("toast_change_success").equals(ShadowToast.getTextOfLatestToast()));
		// The change request line in the server log must be an https address.
		assertNotNull("the passwords go over https", Servers.lastLog("GET https://passport.example/upwd/"));
		// The old plain password now gets 106; the MD5 of the new one gets 0.
		assertEquals(106, ZQApiClient.getInstance().login(email, "secret12").getStatus());
		assertEquals(0, ZQApiClient.getInstance().login(email, MD5.md5("newpass34")).getStatus());
	}

	@Test
	public void quickAccountBindsAnEmailWithItsCode() throws Exception {
		Account quick = ZQApiClient.getInstance().regQuick("");
		// When the first quick registration answers 110, the test asks for a security code and
		// retries with the code from the server log.
		if (quick.getStatus() == 110) {
			ZQApiClient.getInstance().needScode(test, "886");
			quick = ZQApiClient.getInstance().regQuick(Servers.lastLog("security code: "));
		}
		// The id and pwd that regQuick returned are used to log in, and that login result becomes
		// the current account.
		ZQApiClient.getInstance().setLoginAccount(ZQApiClient.getInstance().login(quick.getAccId(), quick.getPwd()));
		Activity user = userCenter();
		// A quick account shows the unbound view with the bind button.
		assertEquals(View.VISIBLE, find(user, "zq_view_user_nbind").getVisibility());
		click(user, "zq_btn_user_nbind_bind");
		type(user, "zq_et_register_phone", email);
		click(user, "zq_btn_register_confirm");
		runUntil(() -> find(user, "zq_view_bind_check").getVisibility() == View.VISIBLE);
		type(user, "zq_et_register_check_code", "0000");
		click(user, "zq_btn_register_check_confirm");
		// A wrong code "0000" is refused by the r_code_error toast before the mailed code is
		// typed.
		runUntil(() -> text("r_code_error").equals(ShadowToast.getTextOfLatestToast()));
		type(user, "zq_et_register_check_code", Servers.lastLog("code for " + email + ": "));
		click(user, "zq_btn_register_check_confirm");
		runUntil(() -> find(user, "view_zq_bind_setting").getVisibility() == View.VISIBLE);
		type(user, "zq_et_register_setting_nickname", "Bound" + System.nanoTime() % 100000);
		type(user, "zq_et_register_setting_pwd", "bound123");
		type(user, "zq_et_register_setting_rpwd", "bound123");
		click(user, "zq_btn_register_setting_confirm");
		runUntil(() -> find(user, "zq_view_user_bind").getVisibility() == View.VISIBLE);
		// After binding, the email and the MD5 of the new password must log in.
		assertEquals(0, ZQApiClient.getInstance().login(email, MD5.md5("bound123")).getStatus());
	}

	@Test
	public void uploadsANewHeadPicture() throws Exception {
		signUp();
		Activity user = userCenter();
		click(user, "zq_btn_user_bind_setting");
		click(user, "zq_rl_setting_head");
		// The head dialog's photo button leads to the pick-and-crop flow.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "zq_btn_setting_img_photo");
		assertEquals("com.android.camera.action.CROP", Screens.pickAndCrop(user).getAction());
		// String.valueOf turns a null image into "null", so the wait simply goes on until the
		// image address ends in the uid plus ".jpg".
		runUntil(() -> String.valueOf(ZQApiClient.getInstance().getUserImg()).endsWith(ZQGameSDK.getInstance().getLoginUid() + ".jpg"));
	}
}
