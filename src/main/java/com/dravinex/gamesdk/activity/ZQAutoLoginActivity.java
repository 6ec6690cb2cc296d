/*
 * Shows a waiting screen while a saved account is logged in again in the background, then either
 * reports success or falls back to the manual login screen. onCreate starts an AutoLoginTask with
 * the account from the intent extra "account", unless the saved flag shows a run already started.
 * The task is handed to the next instance through the non-configuration hook and pointed at it.
 * Tapping change account or pressing back cancels the task, turns auto-login off, logs out and
 * opens manual login.
 */
package com.dravinex.gamesdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;

public class ZQAutoLoginActivity extends ZQDialogActivity {

	public static final String TAG = "ZQAutoLoginActivity";
	private AutoLoginTask autoLoginTask;

	private Button btnChange;

	/**
	 * Set when the task begins and saved in the instance state, so a recreated screen does not
	 * start a second login.
	 */
	private boolean isExcecuted;

	/**
	 * Time the login began; the task uses it to keep this screen up for at least three seconds.
	 */
	private long start;

	/**
	 * Only a task that is still running gets cancel(true); a finished task has already picked its
	 * own next screen.
	 */
	private void cancleAutoLogin() {
		startActivity(new Intent(ZQAutoLoginActivity.this, ZQLoginActivity.class));
		if (autoLoginTask != null && autoLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			autoLoginTask.cancel(true);
		}
		ZQConfig.getAppConfig(this).setAutoLogin(false);
		ZQApiClient.getInstance().logout();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isExcecuted = savedInstanceState.getBoolean("isExcecuted");
		}

		Account user = (Account) getIntent().getSerializableExtra("account");

		setContentView(ResourceUtil.getLayout(this, "zq_auto_login"));

		findViewById(ResourceUtil.getId(this, "zq_zuto_login_change_account"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancleAutoLogin();
					}
				});

		// A screen recreated while the task runs takes the task over.
		autoLoginTask = (AutoLoginTask) getLastNonConfigurationInstance();
		if (autoLoginTask != null) {
			autoLoginTask.screen = this;
		}
		if (!isExcecuted) {
			start = System.currentTimeMillis();
			autoLoginTask = new AutoLoginTask();
			autoLoginTask.execute(user);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancleAutoLogin();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return autoLoginTask;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isExcecuted", isExcecuted);
	}

	private class AutoLoginTask extends AsyncTask<Account, Void, Account> {
		/** The screen that shows the result. */
		private ZQAutoLoginActivity screen = ZQAutoLoginActivity.this;

		/**
		 * Picks the login call by account type and returns the server's account, or null. After
		 * the call it spins until three seconds have passed since start. A login that returns
		 * after 1200 ms waits about 1800 ms more, and one that takes 4000 ms returns at once.
		 */
		@Override
		protected Account doInBackground(Account... user) {
			Account account = null;
			// A Facebook account logs in with the stored id and nickname, without a password. A
			// quick account needs an SD card; without one, only a toast is shown and account stays
			// null, which leads to manual login.
			if (ServerConstants.ITYPE_FACEBOOK.equals(user[0].getItype())) {
				Log.e(TAG, "accid: " + user[0].getAccId() + ", user[0].getImg() " + user[0].getImg());
				account = ZQApiClient.getInstance().fbLogin(user[0].getAccId(),
						user[0].getNickName());
			} else if (ServerConstants.ITYPE_QUICK.equals(user[0].getItype())
					&& !ZQConfig.getAppConfig(ZQAutoLoginActivity.this).hasSDCard()) {
				ToastUtil.toastStr(
						ZQAutoLoginActivity.this,
						getResources().getString(
								ResourceUtil.getString(ZQAutoLoginActivity.this,
										"r_check_sd_card")));
			} else {
				account = ZQApiClient.getInstance().login(user[0].getAccId(), user[0].getPwd());
			}

			// 至少可以显示3秒
			while (System.currentTimeMillis() - start < 3000)
				;
			return account;
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// Only a non-null result with status 0 counts as success. Any other status, or null,
			// goes to manual login, and this screen is finished either way.
			if (result != null && result.getStatus() == 0)
				screen.showLoginSuccess(result);
			else
				screen.startActivity(new Intent(screen, ZQLoginActivity.class));
			screen.finish();
		}

		@Override
		protected void onPreExecute() {
			// Marks the run on the main thread before the background work starts, so a
			// configuration change during the login saves true.
			isExcecuted = true;
			super.onPreExecute();
		}
	}
}
