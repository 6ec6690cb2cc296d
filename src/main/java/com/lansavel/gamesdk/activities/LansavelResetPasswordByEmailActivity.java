/*
 * Resets a password by email in two steps: send a verification code for an account name, then
 * submit the account, code and new password. onCreate wires the close, send-code and reset buttons
 * and masks the password field. Each click checks input with Utils.matchAccount and starts its own
 * AsyncTask, which shows the shared CustomProgress, calls a LansavelUtil backend method off the
 * main thread and handles the reply in onProgressUpdate after publishing 1. A 32-character reply
 * to the reset call sets RESULT_OK and finishes the activity.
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
import android.widget.Button;
import android.widget.EditText;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelResetPasswordByEmailActivity extends Activity{

    private String TAG = "GameMainActivity";
    /**
     * Context for the tasks' backend calls and dialogs; it is set first in onCreate, right after
     * super.
     */
    private LansavelResetPasswordByEmailActivity thisActivity;

    private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener sendVerifyCodeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code is requested by account name, not by email address, and the account must
            // pass Utils.matchAccount before any request is made.
            EditText accountField = findViewById(getResources().getIdentifier("AccountField", "id", getPackageName()));
            String account = accountField.getText().toString().trim();

            if(Utils.matchAccount(account) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_account_format_invalid");
                return ;
            }
            new SendResetEmailTask(account).execute();
        }
    };

    private View.OnClickListener resetPasswordBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText account = (EditText)findViewById(getResources().getIdentifier("AccountField", "id", getPackageName()));
            EditText authCode = (EditText)findViewById(getResources().getIdentifier("verifyCodeField", "id", getPackageName()));
            EditText passwordField = (EditText)findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));

            String inputAccount = account.getText().toString().trim();
            String inputVerifyCode = authCode.getText().toString().trim();
            // Only the account and code are checked below before the task starts; the trimmed
            // password is passed on as is.
            String inputPassword = passwordField.getText().toString().trim();

            if(Utils.matchAccount(inputAccount) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_account_format_invalid");
                return ;
            } else if(Utils.matchAccount(inputVerifyCode) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "lansavel_viewstring_verifycode_tips");
                return ;
            }

            ResetPasswordByCodeTask task = new ResetPasswordByCodeTask(inputAccount, inputVerifyCode, inputPassword);
            task.execute();
        }
    };

    /**
     * Shared by both tasks: each onPreExecute assigns the dialog it shows, and the same task's
     * onProgressUpdate dismisses it.
     */
    private CustomProgress dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResource.getIdByName(this.getApplicationContext(), "layout", "lansavel_v2_reset_by_email"));

        Button closeBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        closeBtn.setOnClickListener(closeBtnClickListener);

        Button sendVerifyCodeBtn = (Button)findViewById(getResources().getIdentifier("sendVerifyCodeBtn", "id", getPackageName()));
        sendVerifyCodeBtn.setOnClickListener(sendVerifyCodeBtnClickListener);

        // The reset button is looked up under the id name bindEmailBtn, so the layout must use
        // that name for it.
        Button resetPasswordBtn = (Button)findViewById(getResources().getIdentifier("bindEmailBtn", "id", getPackageName()));
        resetPasswordBtn.setOnClickListener(resetPasswordBtnClickListener);


        EditText passwordField = (EditText)findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
        // Sets the default typeface and a PasswordTransformationMethod so that typed characters
        // are shown masked.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
    }


    class SendResetEmailTask extends AsyncTask<Void, Integer, Void> {

        String result;
        String inputAccount;

        public SendResetEmailTask(String inputAccount) {
            this.inputAccount = inputAccount;
        }

        //执行耗时操作，异步操作
        @Override
        protected Void doInBackground(Void... arg0) {
            // The server reply is stored for onProgressUpdate.
            result = LansavelUtil.backendResetPasswordEmailSend(thisActivity, inputAccount);
            publishProgress(1);
            return null;
        }

        //操作之前，主线程，可以做初始化操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = CustomProgress.show(thisActivity, GameResource.getStringResourceByName(getApplicationContext(), "status_verifycode_senting"), false, null);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();

            if(values[0] == 1) {
                // Only a reply of exactly "1" (compared ignoring case, without trimming) counts as
                // sent; null or any other reply shows the send-failure toast.
                if("1".equalsIgnoreCase(result)) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_verifycode_sent_success");
                } else {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_email_sent_fail");
                }
            }
        }
    }

    class ResetPasswordByCodeTask extends AsyncTask<Void, Integer, Void> {

        String result;
        String inputAccount;
        String inputVerifyCode;
        String inputPassword;

        public ResetPasswordByCodeTask(String inputAccount, String inputVerifyCode, String inputPassword) {
            this.inputAccount = inputAccount;
            this.inputVerifyCode = inputVerifyCode;
            this.inputPassword = inputPassword;
        }

        //执行耗时操作，异步操作
        @Override
        protected Void doInBackground(Void... arg0) {
            // The account, code and new password all go in one call, and the reply drives the
            // branches below.
            result = LansavelUtil.backendResetPasswordByCode(thisActivity, inputAccount, inputVerifyCode, inputPassword);
            publishProgress(1);
            return null;
        }

        //操作之前，主线程，可以做初始化操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = CustomProgress.show(thisActivity, GameResource.getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false, null);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();

            if (values[0] == 1) {
                // Success is recognised by a 32-character reply; unlike the modify-password
                // screen, the reply is not stored, and only RESULT_OK with an empty Intent is
                // returned before finish().
                if (result != null && result.length() == 32) {
                    Intent intent = new Intent();
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");
                    setResult(RESULT_OK, intent);
                    //关闭界面然后返回主页面
                    finish();

                } else if (result != null && "-6".equalsIgnoreCase(result.trim())) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_verify_code_invalid");
                } else {
                    // A null reply or any other reply shows the generic failure toast.
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_fail");
                }
            }
        }
    }
}
