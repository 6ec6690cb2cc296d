/*
 * Shows a full-screen signup form and registers a new account with the backend. The click listener
 * checks the account, the password and the repeated password on the UI thread, then starts a
 * SignupTask. The task runs the network signup in the background and hands the reply back to the
 * UI thread through publishProgress. A 32-character reply is treated as a ticket: it is stored,
 * registration events go to AppsFlyer and Facebook, RESULT_OK is returned with the ticket, and the
 * screen closes. Other replies leave the form open with a matching toast.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.StringUtil;
import com.lansavel.gamesdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LansavelSignupActivity extends Activity {
	private String TAG = "LansavelSignupActivity";

	private String coinName;

	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private View.OnClickListener signupBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// All three fields are looked up by resource name at click time, so the layout must
			// define the ids accountField, passwdField and repeatField.
			String account = ((EditText) findViewById(getResources()
					.getIdentifier("accountField", "id", getPackageName())))
					.getText().toString();
			String password = ((EditText) findViewById(getResources()
					.getIdentifier("passwdField", "id", getPackageName())))
					.getText().toString();
			EditText repeatEditText = (EditText) findViewById(getResources()
					.getIdentifier("repeatField", "id", getPackageName()));

			// The account and the password pass through the same Utils.matchAccount check. The
			// first one that fails shows its toast and returns before the repeat field is
			// compared.
			if (!Utils.matchAccount(account)) {
				Utils.showToastWithoutHandler(getApplicationContext(),
						"status_account_format_invalid");
				return;
			}

			if (!Utils.matchAccount(password)) {
				Utils.showToastWithoutHandler(getApplicationContext(),
						"status_passwd_format_invalid");
				return;
			}

			// The comparison uses exact equality with no trimming, so "abc" and "abc " do not
			// match. Only the account is trimmed, later in the task.
			if (repeatEditText.getText().toString().equals(password)) {
				// The form has no email field, so the task is always built with a null email.
				new SignupTask(account, password, null).execute();
			} else {
				Utils.showToastWithoutHandler(getApplicationContext(),
						"password_verify_fail");
			}
		}
	};
	
	private Activity thisActivity;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(GameResource
				.getIdByName(getApplication(), "layout", "lansavel_v2_signup"));
        
        findViewById(getResources().getIdentifier("CloseBtn", "id",
				getPackageName())).setOnClickListener(closeBtnClickListener);

        findViewById(getResources().getIdentifier("signupBtn", "id",
				getPackageName())).setOnClickListener(signupBtnClickListener);
        
        thisActivity = this;
        
        // Setting the default typeface and then a PasswordTransformationMethod masks the typed
        // characters in both password fields.
        EditText passwdField = (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
        passwdField.setTypeface(Typeface.DEFAULT);
        passwdField.setTransformationMethod(new PasswordTransformationMethod());
        
        EditText repeatField = (EditText) findViewById(getResources().getIdentifier("repeatField", "id", getPackageName()));
        repeatField.setTypeface(Typeface.DEFAULT);
        repeatField.setTransformationMethod(new PasswordTransformationMethod());
    }
	
	/**
	 * The dialog is shared with SignupTask: onPreExecute creates it and onProgressUpdate dismisses
	 * it.
	 */
	private CustomProgress dialog = null;
	class SignupTask extends AsyncTask<Void, Integer, Void> {
		String ticket;
		String inputAccount;
		String inputPassword;
		String inputEmail;

		public SignupTask(String inputAccount, String inputPassword,
				String inputEmail) {
			this.inputAccount = inputAccount;
			this.inputPassword = inputPassword;
			this.inputEmail = inputEmail;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// The email signup runs only when inputEmail passes both checks. Otherwise the plain
			// signup runs. The account is trimmed; the password is sent as typed.
			if (StringUtil.isFine(inputEmail)
					&& Utils.matchEmail(inputEmail)) {
				ticket = LansavelUtil.backendSignupWithEmail(thisActivity,
						inputAccount.trim(), inputPassword, inputEmail);
			} else {
				ticket = LansavelUtil.backendSignup(thisActivity,
						inputAccount.trim(), inputPassword);
			}

			// This single publishProgress(1) moves the reply to the UI thread. onPostExecute is
			// not overridden, so all result handling lives in onProgressUpdate.
			publishProgress(1);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CustomProgress.show(thisActivity,
					GameResource.getStringResourceByName(
							getApplicationContext(),
							"lansavel_viewstring_signuping"), false, null);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The dialog is dismissed before any branch runs, so the spinner closes on success and
			// on every error.
			dialog.dismiss();

			if (values[0] == 1) {

				// Only a non-null, 32-character reply counts as a ticket. "-14", "-16" and "-1"
				// map to specific toasts. Null or any other reply shows the generic failure toast.
				if ((ticket != null) && ticket.length() == 32) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("ticket", ticket);
					// The ticket, account and email (null on this path) are stored under those
					// keys before the screen closes.
					Utils.storageTicket(getApplicationContext(), "ticket",
							ticket);
					Utils.storageTicket(getApplicationContext(), "account",
							inputAccount);
					Utils.storageTicket(getApplicationContext(), "email",
							inputEmail);

					// AppsFlyer and Facebook registration events
					Map<String, Object> eventValue = new HashMap<String, Object>();

					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", eventValue);
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

					/**
					 * set the result, so the 'onActivityResult' in caller
					 * activity will be execute.
					 */
					setResult(RESULT_OK, resultIntent);

					Utils.showToastWithoutHandler(getApplicationContext(),
							"signup_success");

					// reset the LoginMainShown flag
					Utils.LoginMainShown = false;

					// finish comes after setResult, so the caller's onActivityResult receives the
					// intent with the "ticket" extra.
					finish();

				} else if ((ticket != null) && "-14".equalsIgnoreCase(ticket)) { // account format error.
					Utils.showToastWithoutHandler(getApplicationContext(),
							"status_account_format_invalid");
				} else if ((ticket != null) && "-16".equalsIgnoreCase(ticket)) { // password format error.
					Utils.showToastWithoutHandler(getApplicationContext(),
							"status_passwd_format_invalid");
				} else if ((ticket != null) && "-1".equalsIgnoreCase(ticket)) { // account exist.
					Utils.showToastWithoutHandler(getApplicationContext(),
							"status_account_exist");
				} else {
					Utils.showToastWithoutHandler(getApplicationContext(),
							"singup_fail");
				}

			}
		}

	}

}
