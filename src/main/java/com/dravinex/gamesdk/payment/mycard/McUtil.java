/*
 * Runs a two-step MyCard payment. pay posts the app's manifest settings and the order data to an
 * auth endpoint on a background task; on success, the returned auth code is stored and the MyCard
 * SDK screen is started. The host activity must pass its onActivityResult to payActivityResult,
 * which, for a paid result, posts the stored auth code to a trade-result endpoint to be checked.
 * The singleton keeps the activity, listener, sandbox flag and auth code between these steps, and
 * each pay call replaces them, so only one payment at a time is tracked.
 */
package com.dravinex.gamesdk.payment.mycard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class McUtil {
    private static final String TAG = "McUtil";
    // The pay server's address: the setting mycard.server, by default the given one.
    private static final String PayServer = System.getProperty("mycard.server", "203.0.113.10:81");
    private static final String GetAuthUrl = "http://" + PayServer + "/Auth.aspx";
    private static final String TradeResult = "http://" + PayServer + "/TradeResult.aspx";

    private static McUtil instance = new McUtil();
    private Activity activity;
    private MyCardPayListener listener;
    private boolean sandBoxMode;
    private GetAuthCode getAuthCodeSync;
    /**
     * Written by GetAuthCode.onPostExecute on success and read by payActivityResult; it stays null
     * until the first successful auth request.
     */
    private String authCode;
    private TradeResult tradeResultSync;

    private McUtil() {

    }

    public static McUtil getInstance() {
        return instance;
    }

    /**
     * The three fields must be stored first, because the getMetaData calls below read
     * this.activity.
     */
    public void pay(Activity activity, String customerId, String tradeSeq, float amount, String productName, boolean sandBoxMode, MyCardPayListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.sandBoxMode = sandBoxMode;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ProjectId", getProjectId()));
        params.add(new BasicNameValuePair("AppKey", getAppKey()));
        params.add(new BasicNameValuePair("ChannelId", getChannelId()));
        params.add(new BasicNameValuePair("ModelId", getModelId()));
        params.add(new BasicNameValuePair("CustomerId", customerId));
        params.add(new BasicNameValuePair("FacTradeSeq", tradeSeq));
        // String.valueOf on a float always adds a decimal part, so an amount of 100 is sent as
        // "100.0".
        params.add(new BasicNameValuePair("Amount", String.valueOf(amount)));
        params.add(new BasicNameValuePair("ProductName", productName));
        params.add(new BasicNameValuePair("SandBoxMode", String.valueOf(sandBoxMode)));
        Log.i(TAG, "取得AuthCode 參數：" + maskParams(params));

        getAuthCodeSync = new GetAuthCode(listener);
        // doInBackground runs on a worker thread, and onPostExecute then delivers the outcome on
        // the main thread.
        getAuthCodeSync.execute(params);
    }

    public void payActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so the host can forward every activity
        // result here.
        if (requestCode == Config.PaySDK_RequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    JSONObject jsonResult = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    // optString returns "" for a missing key, so absent fields fail the check
                    // instead of throwing. Only returnCode "1" together with payResult "3" goes on
                    // to server verification.
                    if (jsonResult.optString("returnCode").equals("1") && jsonResult.optString("payResult").equals("3")) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("ProjectId", getProjectId()));
                        params.add(new BasicNameValuePair("AppKey", getAppKey()));
                        params.add(new BasicNameValuePair("ChannelId", getChannelId()));
                        params.add(new BasicNameValuePair("ModelId", getModelId()));
                        // The code from the latest successful GetAuthCode, which ties this check
                        // to the order started in pay.
                        params.add(new BasicNameValuePair("AuthCode", authCode));
                        params.add(new BasicNameValuePair("SandBoxMode", String.valueOf(sandBoxMode)));
                        Log.i(TAG, "驗證支付結果 參數：" + maskParams(params));

                        tradeResultSync = new TradeResult(listener);
                        tradeResultSync.execute(params);
                    } else {
                        listener.onFailed("SDK交易失敗，錯誤：" + jsonResult.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    // Here the error is only printed; the listener gets no callback.
                    e.printStackTrace();
                }
            } else {
                // Every result code other than RESULT_OK, including RESULT_CANCELED, is reported
                // as a cancel.
                listener.onFailed("SDK交易取消!");
            }
        }
    }

    // Copy of the parameters for logging, with the app key hidden
    private static String maskParams(List<NameValuePair> params) {
        List<NameValuePair> masked = new ArrayList<NameValuePair>();
        for (NameValuePair pair : params) {
            // Only the AppKey entry is replaced, so for example [ProjectId=7, AppKey=abc] logs as
            // [ProjectId=7, AppKey=***]; the other pairs are reused unchanged.
            masked.add("AppKey".equals(pair.getName()) ? new BasicNameValuePair(pair.getName(), "***") : pair);
        }
        return masked.toString();
    }

    private String getProjectId() {
        return getMetaData("ProjectId");
    }

    private String getAppKey() {
        // The AppKey parameter comes from the meta-data entry named DravinexAppKeyBill, not one
        // named AppKey.
        return getMetaData("DravinexAppKeyBill");
    }

    private String getChannelId() {
        return getMetaData("ChannelId");
    }

    private String getModelId() {
        return getMetaData("ModelId");
    }

    private String getMetaData(String name) {
        String result = "0";

        try {
            // A missing meta-data bundle or key makes this chain throw; the catch logs it and the
            // result stays "0". toString also turns numeric manifest values into strings.
            result = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name).toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // An empty value is also replaced with "0", so the server never receives a blank setting.
        if (result == null || result.length() == 0) {
            result = "0";
            Log.w(TAG, "can not find " + name + " meta-data.");
        }

        return result;
    }

    /**
     * An inner, non-static class, so onPostExecute can store the outer authCode and use the outer
     * activity and sandBoxMode.
     */
    class GetAuthCode extends AsyncTask<List<NameValuePair>, Integer, String> {
        private MyCardPayListener listener;

        public GetAuthCode(MyCardPayListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... lists) {
            // Null signals failure: any exception during the request or while reading the body
            // leaves it null.
            String result = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(GetAuthUrl);
                httpPost.setEntity(new UrlEncodedFormEntity(lists[0], HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read whatever the HTTP status is; a non-JSON body ends up in the
                // JSONException branch of onPostExecute.
                result = EntityUtils.toString(httpResponse.getEntity());
                Log.i(TAG, "取得AuthCode: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when ReturnCode is missing and also parses a numeric string,
                    // so both 1 and "1" count as success.
                    if (jsonObject.optInt("ReturnCode") == 1) {
                        Log.i(TAG, "取得AuthCode成功");
                        authCode = jsonObject.optString("AuthCode");
                        Log.i(TAG, "AuthCode: " + authCode);

                        // The SDK returns its outcome through the activity's onActivityResult with
                        // Config.PaySDK_RequestCode, which payActivityResult checks.
                        MyCardSDK theSDK = new MyCardSDK(activity);
                        theSDK.StartPayActivityForResult(sandBoxMode, authCode);
                    } else {
                        Log.i(TAG, "取得AuthCode失敗 錯誤：" + jsonObject.optString("ReturnMsg"));
                        listener.onFailed("取得AuthCode失敗 錯誤：" + jsonObject.optString("ReturnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "取得AuthCode失敗 錯誤：數據解析錯誤");
                    listener.onFailed("取得AuthCode失敗 錯誤：數據解析錯誤");
                }
            } else {
                Log.i(TAG, "取得AuthCode失敗 錯誤：網路連線失敗");
                listener.onFailed("取得AuthCode失敗 錯誤：網路連線失敗");
            }
        }
    }

    /**
     * Same pattern as GetAuthCode, but it posts to the trade-result endpoint and ends the flow
     * with onCompleted or onFailed.
     */
    class TradeResult extends AsyncTask<List<NameValuePair>, Integer, String> {
        private MyCardPayListener listener;

        public TradeResult(MyCardPayListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... lists) {
            String result = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // In this expression TradeResult resolves to the static URL string, not to this
                // class, because Java prefers a variable when a simple name could mean either.
                HttpPost httpPost = new HttpPost(TradeResult);
                httpPost.setEntity(new UrlEncodedFormEntity(lists[0], HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                result = EntityUtils.toString(httpResponse.getEntity());
                Log.i(TAG, "驗證支付結果: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ReturnCode") == 1) {
                        Log.i(TAG, "驗證支付結果成功");
                        // The two values are joined directly; for example a ReturnMsg of "OK" and
                        // an empty PromoCode give "OKPromoCode =".
                        listener.onCompleted(jsonObject.optString("ReturnMsg") + "PromoCode =" + jsonObject.optString("PromoCode"));
                    } else {
                        Log.i(TAG, "驗證支付結果失敗 錯誤：" + jsonObject.optString("ReturnMsg"));
                        listener.onFailed("驗證支付結果失敗 錯誤：" + jsonObject.optString("ReturnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "驗證支付結果失敗 錯誤：數據解析錯誤");
                    listener.onFailed("驗證支付結果失敗 錯誤：數據解析錯誤");
                }
            } else {
                Log.i(TAG, "驗證支付結果失敗 錯誤：網絡鏈接失敗");
                listener.onFailed("驗證支付結果失敗 錯誤：網絡鏈接失敗");
            }
        }
    }

    /**
     * Callbacks come from onPostExecute or from payActivityResult, so they run on the thread that
     * delivers those, normally the main thread.
     */
    public interface MyCardPayListener {
        public void onCompleted(String result);

        public void onFailed(String reason);
    }
}
