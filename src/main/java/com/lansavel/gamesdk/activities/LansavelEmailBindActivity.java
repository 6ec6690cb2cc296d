/*
 * Lets a signed-in player attach an email address to the account in two steps: first request a
 * verification code for the typed email, then submit the email with that code. onCreate loads the
 * layout by name and wires three buttons. Each click handler reads the fields, checks them with
 * Utils and starts an AsyncTask. Each task shows a CustomProgress in onPreExecute, calls a
 * LansavelUtil backend method on a worker thread, then publishes progress 1. onProgressUpdate then
 * runs on the main thread, dismisses the shared dialog and turns the returned string into a toast,
 * or into a success screen when a bind returns "1".
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelEmailBindActivity extends Activity{

    private String TAG = "GameMainActivity";
    /**
     * Set in onCreate and used by the inner tasks as the Context for backend calls and dialogs,
     * because inside an AsyncTask subclass "this" refers to the task.
     */
    private LansavelEmailBindActivity thisActivity;

    private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Default Activity back handling, which finishes this screen.
            onBackPressed();
        }
    };

    private View.OnClickListener sendVerifyCodeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are found by resource name at runtime through getIdentifier, so the layout
            // must contain a view whose id name is EmailField.
            EditText accountField = findViewById(getResources().getIdentifier("EmailField", "id", getPackageName()));
            String account = accountField.getText().toString().trim();

            // An invalid email stops here with a toast, and no network request is made.
            if(Utils.matchEmail(account) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_email_format_invalid");
                return ;
            }
            // A new task is created on every click because an AsyncTask instance can only be
            // executed once.
            new SendBindEmailTask(account).execute();
        }
    };

    private View.OnClickListener bindEmailBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText account = (EditText)findViewById(getResources().getIdentifier("EmailField", "id", getPackageName()));
            EditText authCode = (EditText)findViewById(getResources().getIdentifier("verifyCodeField", "id", getPackageName()));
            String inputAccount = account.getText().toString().trim();
            String inputVerifyCode = authCode.getText().toString().trim();

            if(Utils.matchEmail(inputAccount) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_email_format_invalid");
                return ;
            } else if(Utils.matchAccount(inputVerifyCode) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "lansavel_viewstring_verifycode_tips");
                return ;
            }

            BindEmailTask task = new BindEmailTask(inputAccount, inputVerifyCode);
            task.execute();
        }
    };

    /**
     * Holds the progress dialog most recently shown by either task; the task's onProgressUpdate
     * dismisses it.
     */
    private CustomProgress dialog = null; //使用自定义的dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResource.getIdByName(this.getApplicationContext(), "layout", "lansavel_v2_email_bind"));

        Button closeBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        closeBtn.setOnClickListener(closeBtnClickListener);

        Button sendVerifyCodeBtn = (Button)findViewById(getResources().getIdentifier("sendVerifyCodeBtn", "id", getPackageName()));
        sendVerifyCodeBtn.setOnClickListener(sendVerifyCodeBtnClickListener);

        Button bindEmailBtn = (Button)findViewById(getResources().getIdentifier("bindEmailBtn", "id", getPackageName()));
        bindEmailBtn.setOnClickListener(bindEmailBtnClickListener);
    }


    class SendBindEmailTask extends AsyncTask<Void, Integer, Void> {

        String result;
        String inputEmail;

        public SendBindEmailTask(String inputEmail) {
            this.inputEmail = inputEmail;
        }

        //执行耗时操作，异步操作
        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; the raw server reply is kept in result for
            // onProgressUpdate to read.
            result = LansavelUtil.backendEmailBindSend(thisActivity, inputEmail);
            // Progress value 1 is the only signal sent, and all result handling happens in
            // onProgressUpdate on the main thread rather than in onPostExecute.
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
            // The dialog is dismissed before the result is examined, so it closes on every
            // outcome.
            dialog.dismiss();

            if(values[0] == 1) {
                // Each comparison calls equalsIgnoreCase on a literal, so a null result fails
                // every test and reaches the send-failure toast; for example "-8" shows the
                // already-bound message and "-4" the already-used one.
                if("1".equalsIgnoreCase(result)) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_verifycode_sent_success");
                } else if("-8".equalsIgnoreCase(result)) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_email_already_bound");
                } else if("-4".equalsIgnoreCase(result)) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_email_already_used");
                } else {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_email_sent_fail");
                }
            }
        }
    }

    class BindEmailTask extends AsyncTask<Void, Integer, Void> {

        String result;
        String inputEmail;
        String inputVerifyCode;

        public BindEmailTask(String inputEmail, String inputVerifyCode) {
            this.inputEmail = inputEmail;
            this.inputVerifyCode = inputVerifyCode;
        }

        //执行耗时操作，异步操作
        @Override
        protected Void doInBackground(Void... arg0) {
            result = LansavelUtil.backendEmailBindByCode(thisActivity, inputEmail, inputVerifyCode);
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

            if(values[0] == 1) {
                if("1".equalsIgnoreCase(result)) {
                    // On success the whole content view is replaced with a message layout, so the
                    // email form is gone; that layout's CloseBtn gets a new listener and msgText
                    // shows the bind-success string.
                    setContentView(GameResource.getIdByName(getApplicationContext(), "layout", "lansavel_v2_msg_success"));
                    Button closeBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));

                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //绑定完成以后，返回到游戏主界面
                            onBackPressed();
                        }
                    });

                    TextView view = (TextView)findViewById(getResources().getIdentifier("msgText", "id", getPackageName()));
                    view.setText(GameResource.getStringResourceByName(getApplicationContext(), "status_email_bind_success"));
                } else {
                    // Any other reply, including null, leaves the form in place so the user can
                    // try again.
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_email_bind_fail");
                }
            }
        }
    }

}
