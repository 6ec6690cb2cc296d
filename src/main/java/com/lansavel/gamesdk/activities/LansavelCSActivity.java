/*
 * Runs password recovery inside one activity by swapping layouts with setContentView: the service
 * screen leads to a choice between requesting a reset email and entering an emailed code with a
 * new password. Each swap replaces the views, so every listener that changes layout binds the new
 * screen's buttons again, CloseBtn included. Input is checked on the UI thread and sent by one of
 * two AsyncTasks, which show a progress dialog, call LansavelUtil on a worker thread and handle
 * the reply back on the UI thread. A successful code reset stores the returned ticket and hands it
 * to the caller with RESULT_OK.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelCSActivity extends Activity {

	/**
	 * Set in onCreate and used as the Context for backend calls and progress dialogs started from
	 * the inner tasks.
	 */
	private LansavelCSActivity thisActivity;
	private String TAG = "LansavelCSActivity";
	/**
	 * Holds the most recently shown progress dialog; each task assigns it in onPreExecute and
	 * dismisses whatever it holds when its reply arrives.
	 */
	private CustomProgress dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.thisActivity = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// IDs are looked up by name, so lansavel_cs must define ResetPasswordBtn and CloseBtn or
		// findViewById returns null.
		setContentView(GameResource.getIdByName(getApplicationContext(),
				"layout", "lansavel_cs"));
		Button findPasswordBtn = (Button) findViewById(getResources()
				.getIdentifier("ResetPasswordBtn", "id", getPackageName()));
		findPasswordBtn.setOnClickListener(ChooseResetStyleBtnClickListener);
		Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
				"CloseBtn", "id", getPackageName()));
		CloseBtn.setOnClickListener(closeBtnClickListener);
	}

	/**
	 * Shows the choice screen: HasNoCodeBtn leads to the reset email form, HasCodeBtn to the
	 * reset-by-code form.
	 */
	private View.OnClickListener ChooseResetStyleBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setContentView(GameResource.getIdByName(getApplicationContext(),
					"layout", "lansavel_reset_style"));
			Button HasNoCodeBtn = (Button) findViewById(getResources()
					.getIdentifier("HasNoCodeBtn", "id", getPackageName()));
			HasNoCodeBtn.setOnClickListener(HasNoCodeBtnClickListener);
			Button HasCodeBtn = (Button) findViewById(getResources()
					.getIdentifier("HasCodeBtn", "id", getPackageName()));
			HasCodeBtn.setOnClickListener(HasCodeBtnClickListener);
			Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
					"CloseBtn", "id", getPackageName()));
			CloseBtn.setOnClickListener(closeBtnClickListener);
		}
	};

	private View.OnClickListener HasNoCodeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setContentView(GameResource.getIdByName(getApplicationContext(),
					"layout", "lansavel_email_bind"));
			EditText emailField = (EditText) findViewById(getResources().getIdentifier("EmailField", "id", getPackageName()));
			// setHint gets the resource ID of the bound-email prompt, which EditText resolves to
			// that string.
			emailField.setHint(GameResource.getIdByName(getApplicationContext(),
					"string", "lansavel_viewstring_input_bound_email"));
			Button btn = (Button) findViewById(getResources().getIdentifier("sendEmailBtn", "id", getPackageName()));
			btn.setOnClickListener(SendEmailBtnClickListener);

			Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
					"CloseBtn", "id", getPackageName()));
			CloseBtn.setOnClickListener(closeBtnClickListener);
		}
	};

	private View.OnClickListener HasCodeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The code form's ModifyPasswordBtn submits through
			// ResetPasswordByCodeBtnClickListener, which reads its four fields from this layout.
			setContentView(GameResource.getIdByName(getApplicationContext(),
					"layout", "lansavel_reset_password_by_code"));
			Button btn = (Button) findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
			btn.setOnClickListener(ResetPasswordByCodeBtnClickListener);
			Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
					"CloseBtn", "id", getPackageName()));
			CloseBtn.setOnClickListener(closeBtnClickListener);
		}
	};

	private View.OnClickListener ResetPasswordByCodeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These IDs must exist in lansavel_reset_password_by_code, the layout currently shown.
			// The email is read untrimmed and is not validated here.
			EditText emailEt = (EditText) findViewById(getResources().getIdentifier("EmailField", "id", getPackageName()));
			String inputEmail = emailEt.getText().toString();
			EditText codeEt = (EditText) findViewById(getResources().getIdentifier("VerifycodeField", "id", getPackageName()));
			String verifyCode  = codeEt.getText().toString();
			EditText passwordEt = (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
			String inputPassword = passwordEt.getText().toString();
			EditText repeatPasswordEt = (EditText) findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName()));
			String repeatPassword = repeatPasswordEt.getText().toString().trim();
			// The code and the new password are checked with the account pattern. The repeat entry
			// must match the password, trimmed.
			if (Utils.matchAccount(verifyCode)) {
				// Checks run in order and stop at the first failure, each with its own toast: a
				// bad code shows status_origin_password_format_invalid, a bad password
				// status_passwd_format_invalid, a mismatch password_verify_fail.
				if (Utils.matchAccount(inputPassword)) {
					if (repeatPassword.equals(inputPassword.trim())) {
						// The trimmed repeat entry is what gets sent: with password "pass12 "
						// accepted by matchAccount and repeat "pass12", the request carries
						// "pass12".
						new ResetPasswordTask(inputEmail, verifyCode, repeatPassword).execute();
					}
					else
					{
						Utils.showToastWithoutHandler(getApplicationContext(), "password_verify_fail");
					}
				}
				else
				{
					Utils.showToastWithoutHandler(getApplicationContext(), "status_passwd_format_invalid");
				}
			}
			else
			{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_format_invalid");
			}

		}
	};

	private View.OnClickListener SendEmailBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText emailEt = (EditText) findViewById(getResources().getIdentifier("EmailField", "id", getPackageName()));
			// Spaces at both ends are removed before the format check and the request; an invalid
			// address only shows a toast and keeps the form.
			String inputEmail = emailEt.getText().toString().trim();
			//check email address valid or not
			if (Utils.matchEmail(inputEmail)) {
				//request the reset password email
				new SendResetEmailTask(inputEmail).execute();

			}
			else
			{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_email_format_invalid");
			}
		}
	};

	/**
	 * Fields are set by the constructor and read in doInBackground; result is written there and
	 * read on the UI thread in onProgressUpdate.
	 */
	class ResetPasswordTask extends AsyncTask<Void, Integer, Void> {

		String result;
		String inputEmail;
		String verifyCode;
		String inputPassword;

		public ResetPasswordTask(String inputEmail, String verifyCode, String inputPassword) {
			this.inputEmail = inputEmail;
			this.verifyCode = verifyCode;
			this.inputPassword = inputPassword;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The code is trimmed once more here while email and password go as given;
			// publishProgress(1) moves reply handling to onProgressUpdate on the UI thread, since
			// onPostExecute is not overridden.
			result = LansavelUtil.backendResetPasswordByCode(thisActivity, inputEmail, verifyCode.trim(), inputPassword);
			this.publishProgress(1);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the worker starts and stored in the shared dialog field so
			// onProgressUpdate can dismiss it.
			LansavelCSActivity.this.dialog = CustomProgress
					.show(LansavelCSActivity.this.thisActivity,
							GameResource
									.getStringResourceByName(
											LansavelCSActivity.this
													.getApplicationContext(),
											"action_in_porcessing"), false,
							null);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			LansavelCSActivity.this.dialog.dismiss();
			if (values[0] == 1) {
				// A reply of exactly 32 characters, measured untrimmed, is taken as the ticket: it
				// is saved under key "ticket", put in the intent's ticket extra with RESULT_OK,
				// and the activity closes. "-3" and "-7" are compared after trimming, so " -3"
				// shows the invalid-code toast; null or anything else shows the generic failure
				// toast and the form stays open.
				if (result != null && result.length() == 32) {
					Intent intent = new Intent();
					intent.putExtra("ticket", result);
					Utils.storageTicket(getApplicationContext(), "ticket",
							result);

					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");

					//succeed in resetting password, return the ticket to the caller
					setResult(RESULT_OK, intent);
					LansavelCSActivity.this.finish();
				} else if (result != null && "-3".equalsIgnoreCase(result.trim())) {
					Utils.showToastWithoutHandler(getApplicationContext(), "status_verify_code_invalid");
				} else if (result != null && "-7".equalsIgnoreCase(result.trim())) {
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_account");
				} else {
					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_fail");
				}
			}
		}
	}

	/**
	 * Requests the reset email; only a reply equal to "1", untrimmed, counts as success, and a
	 * null reply fails because equalsIgnoreCase(null) is false.
	 */
	class SendResetEmailTask extends AsyncTask<Void, Integer, Void> {

		//result of the reset password email request
		String result, inputEmail;

		public SendResetEmailTask(String inputEmail) {
			this.inputEmail = inputEmail;
		}

		@Override
		protected Void doInBackground(Void... params) {
			//ask the backend to send the reset password email
			result = LansavelUtil.backendResetPasswordEmailSend(thisActivity, inputEmail);
			this.publishProgress(1);
			return null;
		}

		@Override
		protected void onPreExecute() {
			//show the progressing
			super.onPreExecute();
			LansavelCSActivity.this.dialog = CustomProgress
					.show(LansavelCSActivity.this.thisActivity,
							GameResource
									.getStringResourceByName(
											LansavelCSActivity.this
													.getApplicationContext(),
											"action_in_porcessing"), false,
							null);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			LansavelCSActivity.this.dialog.dismiss();
			if (values[0] == 1) {
				//reset password email sent successfully
				if ("1".equalsIgnoreCase(result)) {
					// The sent layout must define CloseBtn, bound again because the old views were
					// replaced; on failure the email form stays so the user can send again.
					setContentView(GameResource.getIdByName(getApplicationContext(),
							"layout", "lansavel_email_bind_send_success"));
					Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
							"CloseBtn", "id", getPackageName()));
					CloseBtn.setOnClickListener(closeBtnClickListener);
					Utils.showToastWithoutHandler(getApplicationContext(), "status_email_sent_success");
				} else {
					Utils.showToastWithoutHandler(getApplicationContext(), "status_email_sent_fail");
				}

			}
		}

	}

	/**
	 * Closing goes through onBackPressed, which this class does not override, so default back
	 * handling finishes the activity; without a set result the caller gets RESULT_CANCELED, which
	 * GameMainActivity does not act on.
	 */
	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			LansavelCSActivity.this.onBackPressed();
		}
	};

}
