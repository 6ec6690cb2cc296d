/*
 * Sign-in screen offering account/password sign-in, one-tap tourist sign-in, Facebook login, and
 * links to signup and password reset. Each successful path ends the same way: a ticket goes into
 * an Intent returned with RESULT_OK and the activity finishes, so the caller receives the ticket
 * through its own onActivityResult. The backend calls run in AsyncTask workers, and each task
 * calls publishProgress(1) to bring its result back to the UI thread. There the shared dialog
 * field is dismissed and the outcome is handled. Login and registration events are sent to
 * AppsFlyer and Facebook App Events.
 */
package com.lansavel.gamesdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weltario.play.http.Request;
import com.weltario.play.http.RequestManager;
import com.weltario.play.http.callback.StringCallback;
import com.weltario.play.http.error.AppException;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.DateTime;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.StringUtil;
import com.lansavel.gamesdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LansavelSigninActivity extends Activity {
    private String TAG = "LoginActivity";
    private Activity thisActivity;
    private CustomProgress dialog = null;
    private CallbackManager callbackManager;
    private Button mButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code used by the Facebook login flow
        if (requestCode == 64206) {
            // Passing the result to callbackManager is what makes the Facebook SDK invoke
            // fblogincb.
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {

            // Any other request code comes from the signup screen started by
            // signupBtnClickListener. On RESULT_OK, that screen's Intent is forwarded unchanged
            // and af_login and LOGIN events are logged before closing; other result codes leave
            // this screen open.
            switch (resultCode) {
                case RESULT_OK:
                    ///  trigger af log
                    this.setResult(RESULT_OK, data);
                    HashMap<String, Object> eventValue = new HashMap<>();
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue);
                    // trigger fb log
                    AppEventsLogger logger = AppEventsLogger.newLogger(thisActivity);
                    logger.logEvent("LOGIN");

                    this.finish();
                    break;
            }
        }

    }

    /**
     * Runs either from the Facebook SDK after a completed login, or directly from the Facebook
     * button when a valid token already exists. It exchanges the Facebook user id for a backend
     * ticket.
     */
    private FacebookCallback<LoginResult> fblogincb = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            Log.d("facebook:", loginResult.toString());
            // The user id is read from the SDK's current token, not from loginResult. The button
            // handler builds its LoginResult from that same token.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Log.d("facebook:", "onSessionChange =>" + accessToken.getUserId());

            if (StringUtil.isFine(accessToken.getUserId())) {

                Utils.facebookUserID = accessToken.getUserId();
                // The Facebook user id and the stored clientId and Token values travel as query
                // parameters, and the request map stays empty.
                String url = "https://api.sdkhost.example/SDK/oauth.do?clientID=" + Utils.takeTicket(thisActivity.getApplicationContext(), "clientId") +
                        "&oauthId=" + Utils.facebookUserID + "&oauthSource=facebook&token=" + Utils.takeTicket(thisActivity.getApplicationContext(), "Token");
                HashMap<String, Object> requestmap = new HashMap<String, Object>();

                Request request = new Request(url, requestmap);
                // This clock reading is taken before the request is sent. It is later compared
                // with the server's ptimeString to decide between a login event and a registration
                // event.
                final long httpStartTime = System.currentTimeMillis();
                // The device ANDROID_ID is not sent to the server; it only forms the stored
                // account name, so an id of abc is stored as abc@android.
                final String oauthId = Settings.Secure.getString(thisActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

                request.setCallback(new StringCallback() {
                    @Override
                    public void onFailure(AppException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // The response is run through Utils.decryptBASE64 and then URL-decoded
                            // as UTF-8. If the encoding exception is thrown, s keeps the raw
                            // response and JSON parsing is attempted on that.
                            s = URLDecoder.decode(Utils.decryptBASE64(s), "utf-8").toString();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject answer = new JSONObject(s);
                            // A missing userid key throws JSONException, which reaches the catch
                            // below and shows the login_fail toast. An empty userid skips
                            // everything, with no toast and no result, so the screen stays open.
                            if (!answer.getString("userid").toString().equals("")) {

                                Utils.storageTicket(thisActivity.getApplicationContext(), "ticket", answer.getString("ticket"));
                                Utils.storageTicket(thisActivity.getApplicationContext(), "account", oauthId + "@" + "android");
                                Utils.storageTicket(thisActivity.getApplicationContext(), "userid", answer.getInt("userid") + "");
                                Toast.makeText(thisActivity.getApplicationContext(), GameResource.getStringResourceByName(thisActivity.getApplicationContext(), "facebook_login_success"), Toast.LENGTH_LONG).show();

                                long ptime =DateTime.getLongTime(answer.getString("ptimeString"));
                                HashMap<String, Object> eventValue = new HashMap<>();
                                // Suppose the request started at 1000 ms. A ptime of 900 is
                                // earlier, so af_login and LOGIN are logged; a ptime of 1200 is
                                // not earlier, so af_complete_registration and the
                                // completed-registration event are logged.
                                if(ptime<httpStartTime){
                                    //trigger af log
                                    AppsFlyerLib.getInstance().trackEvent(thisActivity.getApplicationContext(), "af_login", eventValue);
                                    // trigger fb log
                                    AppEventsLogger logger = AppEventsLogger.newLogger(thisActivity);
                                    logger.logEvent("LOGIN");
                                }else {
                                    //trigger af log
                                    AppsFlyerLib.getInstance().trackEvent(thisActivity.getApplicationContext(), "af_complete_registration", eventValue);
                                    // trigger fb registration log
                                    AppEventsLogger logger = AppEventsLogger.newLogger(thisActivity);
                                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                }

                                // The ticket is stored and the success toast is shown before this
                                // check. When the ticket is empty, the screen still stays open.
                                if (StringUtil.isFine(answer.getString("ticket"))) {
                                    Utils.LoginMainShown = false;

                                    Intent returnIntent =new Intent();

                                    returnIntent.putExtra("ticket", answer.getString("ticket"));
                                    LansavelSigninActivity.this.setResult(RESULT_OK, returnIntent);
                                    LansavelSigninActivity.this.finish();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(thisActivity.getApplicationContext(), GameResource.getStringResourceByName(thisActivity.getApplicationContext(), "login_fail"), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The request goes to the shared RequestManager, and the StringCallback above runs
                // when it completes.
                RequestManager manager = RequestManager.getInstance();
                manager.performRequest(request);
            }

        }

        @Override
        public void onCancel() {
            Log.d("facebook:", "onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d("facebook:", "onError");
        }
    };

    /**
     * Because super is not called, the back key has no effect, and this screen can only close
     * through one of the sign-in paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and every view id are looked up by name at runtime, so renaming a resource
        // breaks these lookups without a compile error.
        setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_v2_singin"));
        thisActivity = this;

        Button signinBtn = (Button) this.findViewById(getResources().getIdentifier("signinBtn", "id", getPackageName()));
        signinBtn.setOnClickListener(signinBtnClickListener);

        TextView QuickBtn = (TextView) this.findViewById(getResources().getIdentifier("QuickBtn", "id", getPackageName()));
        QuickBtn.setOnClickListener(QuickBtnClickListener);

        TextView signupBtn = (TextView) this.findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName()));
        signupBtn.setOnClickListener(signupBtnClickListener);

        TextView ResetPasswordText = (TextView) this.findViewById(getResources().getIdentifier("ResetPasswordText", "id", getPackageName()));
        ResetPasswordText.setOnClickListener(ChooseResetStyleBtnClickListener);

        EditText passwdField = (EditText) LansavelSigninActivity.this.findViewById(LansavelSigninActivity.this.getResources().getIdentifier("passwdField", "id", LansavelSigninActivity.this.getPackageName()));
        // The default typeface together with a PasswordTransformationMethod masks the typed
        // characters while keeping the normal font.
        passwdField.setTypeface(Typeface.DEFAULT);
        passwdField.setTransformationMethod(new PasswordTransformationMethod());

        // callbackManager must exist before the Facebook button is tapped, because both the login
        // flow and onActivityResult use it.
        callbackManager = CallbackManager.Factory.create();

        mButton = (Button) findViewById(getResources().getIdentifier("FacebookBtn", "id", getPackageName()));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // With a valid, unexpired token the login dialog is skipped and
                // fblogincb.onSuccess is called directly. Otherwise the callback is registered and
                // public_profile is requested, and the outcome returns through onActivityResult.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    fblogincb.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
                } else {
                    LoginManager loginManager = LoginManager.getInstance();
                    loginManager.registerCallback(callbackManager, fblogincb);
                    ArrayList<String> permissionList = new ArrayList<String>();
                    permissionList.add("public_profile");
                    loginManager.logInWithReadPermissions(LansavelSigninActivity.this, permissionList);

                }
            }
        });

    }

    private View.OnClickListener signinBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText accountField = (EditText) LansavelSigninActivity.this.findViewById(LansavelSigninActivity.this.getResources().getIdentifier("accountField", "id", LansavelSigninActivity.this.getPackageName()));
            EditText passwdField = (EditText) LansavelSigninActivity.this.findViewById(LansavelSigninActivity.this.getResources().getIdentifier("passwdField", "id", LansavelSigninActivity.this.getPackageName()));
            String inputAccount = accountField.getText().toString();
            String inputPassword = passwdField.getText().toString();
            // The account format is checked by Utils.matchAccount first. A failure shows
            // status_account_format_invalid and the password is not examined.
            if (Utils.matchAccount(inputAccount)) {
                // Passwords need more than five characters: abc12 (5) shows
                // account_password_verify_fail, while abc123 (6) starts a SigninTask.
                if (inputPassword != null && inputPassword.length() > 5) {
                    SigninTask task = new SigninTask(inputAccount, inputPassword);
                    task.execute();
                } else {
                    Toast.makeText(LansavelSigninActivity.this.getApplicationContext(), GameResource.getStringResourceByName(LansavelSigninActivity.this.getApplicationContext(), "account_password_verify_fail"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LansavelSigninActivity.this.getApplicationContext(), GameResource.getStringResourceByName(LansavelSigninActivity.this.getApplicationContext(), "status_account_format_invalid"), Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener signupBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(LansavelSigninActivity.this.getApplication(), LansavelSignupActivity.class);
            // Started for a result, so a RESULT_OK from the signup screen reaches the else branch
            // of onActivityResult.
            LansavelSigninActivity.this.startActivityForResult(intent, 0);
        }
    };

    /**
     * Blocks a second TouristSigninTask while one is in flight. It is set in doInBackground and
     * reset in both outcomes of onProgressUpdate.
     */
    private boolean touristSigninActionProcessing = false;

    private View.OnClickListener QuickBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Connectivity is checked before the in-progress flag, so with no network only the
            // no_networking toast appears.
            if (Utils.isNetworkConnected(LansavelSigninActivity.this.getApplicationContext()) == true) {
                if (touristSigninActionProcessing == false) {
                    TouristSigninTask task = new TouristSigninTask();
                    task.execute();
                } else {
                    Utils.showToastWithoutHandler(getApplicationContext(), "action_in_porcessing");
                }
            } else {
                Utils.showToastWithoutHandler(LansavelSigninActivity.this.getApplicationContext(), "no_networking");
            }
        }
    };

    private View.OnClickListener ChooseResetStyleBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(LansavelSigninActivity.this.getApplication(), LansavelResetPasswordByEmailActivity.class);
            // Started without requesting a result, so finishing the reset screen never closes this
            // one.
            startActivity(intent);
        }
    };

    /**
     * Sends the typed credentials to LansavelUtil.backendSignin off the UI thread, then stores and
     * returns the ticket on the UI thread.
     */
    class SigninTask extends AsyncTask<Void, Integer, Void> {

        String inputAccount;
        String inputPassword;

        String ticket;

        public SigninTask(String inputAccount, String inputPassword) {
            this.inputAccount = inputAccount;
            this.inputPassword = inputPassword;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //如果多次调用publishProgress 则会按顺序执行
            ticket = LansavelUtil.backendSignin(thisActivity, inputAccount.trim(), inputPassword);
            publishProgress(1);
            return null;
        }

        @Override
        protected void onPreExecute() { // onPreExecute()用于显示进度
            super.onPreExecute();
            // The dialog goes into the activity-wide field so that onProgressUpdate can dismiss
            // it.
            dialog = CustomProgress.show(thisActivity, GameResource.getStringResourceByName(LansavelSigninActivity.this.getApplicationContext(), "lansavel_viewstring_signining"), false, null);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // onProgressUpdate runs on the UI thread, which is why dismissing the dialog, showing
            // toasts and finishing happen here rather than in doInBackground.
            dialog.dismiss();

            if (progress[0] == 1) {
                // A ticket counts as valid only when it is longer than five characters. A null or
                // shorter ticket shows account_password_verify_fail and keeps the screen open.
                if (ticket != null && ticket.length() > 5) {
                    Intent returnIntent =new Intent();

                    returnIntent.putExtra("ticket", ticket);
                    // The ticket and account are saved locally, so the stored-ticket check used
                    // elsewhere can find them on a later launch.
                    Utils.storageTicket(LansavelSigninActivity.this.getApplicationContext(), "ticket", ticket);
                    Utils.storageTicket(LansavelSigninActivity.this.getApplicationContext(), "account", inputAccount);

                    Utils.LoginMainShown = false;
                    LansavelSigninActivity.this.setResult(RESULT_OK, returnIntent);
                    LansavelSigninActivity.this.finish();
                } else {
                    Toast.makeText(LansavelSigninActivity.this.getApplicationContext(), GameResource.getStringResourceByName(LansavelSigninActivity.this.getApplicationContext(), "account_password_verify_fail"), Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Performs a one-tap tourist sign-in through LansavelUtil.touristSignin and returns the
     * resulting ticket, guarded by touristSigninActionProcessing.
     */
    class TouristSigninTask extends AsyncTask<Void, Integer, Void> {

        String ticket;


        @Override
        protected Void doInBackground(Void... params) {

            touristSigninActionProcessing = true;
            // The backend call runs on the worker thread, and its result is read on the UI thread
            // after publishProgress(1).
            ticket = LansavelUtil.touristSignin(thisActivity);
            publishProgress(1);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = CustomProgress.show(thisActivity, GameResource.getStringResourceByName(LansavelSigninActivity.this.getApplicationContext(), "lansavel_viewstring_signining"), false, null);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);

            dialog.dismiss();

            if (progress[0] == 1) {
                // The ticket only has to pass StringUtil.isFine here, unlike the length check in
                // SigninTask.
                if (StringUtil.isFine(ticket)) {
                    Intent returnIntent =new Intent();

                    returnIntent.putExtra("ticket", ticket);

                    LansavelSigninActivity.this.setResult(RESULT_OK, returnIntent);

                    touristSigninActionProcessing = false;

                    Utils.LoginMainShown = false;
                    // Before finishing, a tourist_signin_alert toast is shown when
                    // LansavelUtil.isAccountNeedBind reports that the account still needs binding.
                    if(LansavelUtil.isAccountNeedBind(thisActivity)){
                        Utils.showToastWithoutHandler(LansavelSigninActivity.this.getApplicationContext(), "tourist_signin_alert");
                    }

                    LansavelSigninActivity.this.finish();
                } else {
                    // On failure the flag is reset, so the quick button can start a new attempt.
                    Utils.showToastWithoutHandler(thisActivity.getApplicationContext(), "login_fail");
                    touristSigninActionProcessing = false;
                }

            }

        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) { // 处理子线程消息
            super.handleMessage(msg);
            msg.getData().getString("value");
        }
    };


}
