/*
 * Shows the account center: the stored user id, the coin balance, and buttons for email binding,
 * tourist binding, password change, logout and close. onCreate wires the buttons and starts a
 * balance request on a worker thread. The worker writes its parsed reply into static fields and
 * posts runnableUi to the handler, which writes the number into NcoinText on the UI thread. Child
 * screens started with startActivityForResult report back through onActivityResult. A RESULT_OK
 * from any child closes this screen and forwards the child's data. The logout and back paths reset
 * Utils.LoginMainShown before leaving.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.demo.R;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LansavelUserCenterActivity extends Activity {
    private String TAG = "LansavelUserCenterActivity";
    private LansavelUserCenterActivity thisActivity;
    /**
     * Public and static, so other code can read the last balance. It stays 0 until a successful
     * reply arrives and is clamped at 0, so it is never negative.
     */
    public static int user_balance = 0;
    private Handler handler = new Handler();
    /**
     * Both static fields link the worker thread to runnableUi: the worker writes them, and
     * runnableUi reads temp_ticket on the UI thread after the post.
     */
    private static String temp_action;
    private static String temp_ticket;

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            TextView ncoinText = (TextView) findViewById(getResources()
                    .getIdentifier("NcoinText", "id", getPackageName()));
            // The balance is parsed twice and clamped at zero. For example, "250" gives 250 and
            // "-3" gives 0.
            user_balance = Integer.valueOf(temp_ticket) > 0 ? Integer.valueOf(temp_ticket) : 0;
            ncoinText.setText(String.valueOf(user_balance));
        }
    };

    // only registered accounts may change their password
    private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The password screen opens only when isAccountNeedBind is false. Otherwise only a
            // toast is shown.
            if (!LansavelUtil.isAccountNeedBind(thisActivity)) {
                Intent intent = new Intent(getApplication(), LansavelModifyPasswordActivity.class);
                startActivityForResult(intent, 0);
            } else {
                Utils.showToastWithoutHandler(getApplicationContext(),
                        "only_register_account_can_modify_password");
            }

        }
    };

    private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener logoutBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clear the stored ticket.
            Utils.storageTicket(thisActivity, "ticket", "");

            // report the logout to the caller and close this window.
            Intent resultIntent = new Intent();
            // The result is RESULT_OK with an empty intent, with no "ticket" extra as the signup
            // screen returns.
            setResult(RESULT_OK, resultIntent);

            Utils.LoginMainShown = false;
            thisActivity.finish();
        }
    };


    private View.OnClickListener touristBindBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LansavelUtil.isAccountNeedBind(thisActivity)) {
                LansavelUtil.showBind(thisActivity);
            } else {
                Utils.showToastWithoutHandler(getApplicationContext(),
                        "only_tourist_need_bind");
            }
        }
    };

    private View.OnClickListener EmailBindBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // There are three cases: an account that still needs binding is told to bind first, an
            // account needing an email bind opens the email screen, and any other account gets the
            // already-bound toast.
            if (LansavelUtil.isAccountNeedBind(thisActivity)) {

                Utils.showToastWithoutHandler(getApplicationContext(),
                        "lansavel_viewstring_need_bindaccount");
            } else if (LansavelUtil.isNeedEmailBind(thisActivity)) {
                Intent intent = new Intent(getApplication(), LansavelEmailBindActivity.class);
                startActivityForResult(intent, 0);
            } else {
                Utils.showToastWithoutHandler(getApplicationContext(),
                        "tourist_been_bound");
            }
        }
    };

    /**
     * Back event invoked.
     * <p/>
     * Resets the LoginMainShown flag before closing.
     */
    @Override
    public void onBackPressed() {
        // The flag is cleared before the default back handling closes the screen.
        Utils.LoginMainShown = false;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The requestCode is ignored; both children are started with 0. Any RESULT_OK closes this
        // screen and passes the child's intent upward. Cancel or other codes leave the screen
        // open.
        switch (resultCode) {

            case RESULT_OK:

                Utils.LoginMainShown = false;
                // pass the result on to the caller.
                setResult(RESULT_OK, data);

                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(GameResource
                .getIdByName(getApplication(), "layout", "lansavel_v2_user_center"));
        thisActivity = this;
        setTheme(R.style.Transparent);
        findViewById(getResources().getIdentifier("CloseBtn", "id",
                getPackageName())).setOnClickListener(closeBtnClickListener);

        // The value stored under "userid" is shown in AccountText; the backend is not queried for
        // it.
        String userId = Utils.takeTicket(getApplicationContext(), "userid");
        ((TextView) findViewById(getResources().getIdentifier("AccountText", "id",
                getPackageName()))).setText(userId);

        findViewById(getResources().getIdentifier("EmailBindBtn", "id",
                getPackageName())).setOnClickListener(EmailBindBtnClickListener);

        findViewById(getResources().getIdentifier("AccountBindBtn", "id",
                getPackageName())).setOnClickListener(touristBindBtnClickListener);
        findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id",
                getPackageName())).setOnClickListener(modifyPasswordBtnClickListener);

        // The balance is fetched on every onCreate and not refreshed after that.
        getUserBalance();
    }

    private void getUserBalance() {
        // The URL is built from the stored clientId, Token and ticket plus the current
        // milliseconds. The key names are case-sensitive as written.
        temp_action = Utils.baseURL +
                "/VietnamSDK/balance.do?clientID="
                + Utils.takeTicket(getApplicationContext(), "clientId")
                + "&token=" + Utils.takeTicket(getApplicationContext(), "Token")
                + "&ticket="
                + Utils.takeTicket(getApplicationContext(), "ticket")
                + "&time=" + System.currentTimeMillis();
        // The field is cleared so a value from an earlier request is not reused.
        temp_ticket = "";

        // With no network, no request is made and NcoinText keeps whatever the layout shows.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            // The request runs on a new thread because Android blocks network I/O on the main
            // thread. Only the handler post touches the views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpGet httpGet = new HttpGet(temp_action);
                        HttpClient client = new DefaultHttpClient();
                        HttpResponse response = client.execute(httpGet);
                        HttpEntity entity = response.getEntity();

                        // response is "status:value"; status "1" means success
                        String result = EntityUtils.toString(entity);
                        // For example, "1:250" gives status "1" and value "250", which is stored
                        // and then shown. "0:x" stores "0" without updating the view. A body with
                        // no colon is stored raw and not shown.
                        if (result.contains(":")) {
                            String status = result.split(":")[0];
                            String coinValue = result.split(":")[1];
                            if ("1".equalsIgnoreCase(status)) {
                                temp_ticket = coinValue;
                                handler.post(runnableUi);
                            } else {
                                temp_ticket = status;
                            }
                        } else {
                            temp_ticket = result;
                        }
                    } catch (Exception e) {
                        // Any failure, such as a reply "1:" whose split has no second part, is
                        // printed here and the balance label stays unchanged.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
