/*
 * Test screen for the SDK facade. onCreate initializes ZQGameSDK with fixed test settings. The
 * public View-taking methods each forward to one SDK call: showing or hiding the float view,
 * login, logout followed by login, and a payment picker. onActivityResult forwards every result to
 * McUtil so a MyCard payment can finish.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.payment.mycard.McUtil;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_activity_test);
        ZQGameSetting setting = new ZQGameSetting();
        setting.setAppId("test001");// app id
        setting.setAppKey("1");// app key
        setting.setShowFloatView(true);// 是否显示浮层
        // init has to run before the other handlers because ZQGameSDK keeps this activity as the
        // context that login, pay and the float view service use. The init result is ignored here.
        ZQGameSDK.getInstance().init(this, setting, new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void result) {
            }
        });
    }

    public void showFloatView(View v) {
        ZQGameSDK.getInstance().showFloatView();
    }

    public void hideFloatView(View v) {
        ZQGameSDK.getInstance().hideFloatView();
    }

    public void showLogin(View v) {
        ZQGameSDK.getInstance().login(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void result) {
            }
        });
    }

    public void logout(View v) {
        ZQGameSDK.getInstance().logout(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void result) {
                // Once logout reports back, the login screen is opened again right away.
                ZQGameSDK.getInstance().login(new IResponse<Void>() {

                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void result) {
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void pay(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"GooglePlay支付", "MyCard支付"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the items array: 0 opens IabActivity for Google Play,
                // and 1 starts a MyCard payment.
                if (which == 0) {
                    startActivity(new Intent(TestActivity.this, IabActivity.class));
                } else if (which == 1) {
                    // Appends a random integer from 0 to 9999. For example, Math.random()
                    // returning 0.12345 gives 1234.5, which is truncated to 1234, so the result is
                    // FacTradeSeq11234. Values can repeat across taps.
                    String tradeSeq = "FacTradeSeq1" + ((int) (Math.random() * 10000));
                    // 150 becomes the float price and true is the isCMPay flag. The result is only
                    // printed to standard output.
                    ZQGameSDK.getInstance().pay("DravinexTest", tradeSeq, 150, "Dravinex Test Pay", true, new IResponse<Void>() {

                        @Override
                        public void onResponse(int resultCode, String resultDesc, Void result) {
                            System.out.println("resultCode:" + resultCode + " resultDesc:" + resultDesc);
                        }
                    });
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends every activity result to McUtil, which is the same call
        // ZQGameSDK.payActivityResult makes.
        McUtil.getInstance().payActivityResult(requestCode, resultCode, data);
    }
}
