/*
 * Talks to an account server and a stats server over HTTP for a game SDK, and wraps the Facebook
 * share, app-invite and game-request dialogs. One instance from getInstance is set up by init,
 * which stores the context, app id and static app key and reads device ids and manifest metadata.
 * Every account and stats request then goes through makeHttpRequest, which signs GET queries with
 * the app key and parses the reply as JSON. Account calls run on the calling thread, read an
 * "isok" code where 0 takes the success path, and save changed accounts through ZQConfig. The On*
 * stats calls post one event each in an AsyncTask and block until its "status" comes back, with 2
 * standing for no answer; the current user lives in loginAccount, set by setLoginAccount and
 * cleared by logout.
 */
package com.dravinex.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.payment.iab.ZqIabData;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * account API client
 */

public class ZQApiClient
{
    /**
     * Used for both the connect timeout and the socket read timeout, so a stalled server makes a
     * request throw after 15000 ms; the account and stats calls catch that and return their
     * failure value.
     */
    private static final int    REQUEST_TIMEOUT  = 15 * 1000;
    private static final int    SO_TIMEOUT       = REQUEST_TIMEOUT;
    private static final String TAG              = "ZQApiClient";
    /**
     * Static because the static makeHttpRequest appends it to every GET signature; it is assigned
     * in init, so init has to run before any signed request.
     */
    public static String appKey;
    /**
     * Set by init and read by getMetaData and every ZQConfig call, so nearly every method depends
     * on init having run first.
     */
    private Context  context;
    private String   appId;
    /**
     * Filled from manifest meta-data in init, with "" when a key is absent; login, fbLogin,
     * register and regQuick send these as "sc" and "pl", while the stats calls reread metadata
     * through getChannelId and get "0" for an absent key.
     */
    private String   channelId;
    private String   modelId;
    /**
     * SIM subscriber id and device id, read once in init and sent with logins, registrations and
     * stats events.
     */
    private String   imsi;
    private String   imei;
    /**
     * The signed-in account. Only setLoginAccount and logout assign it; bindUser, unick, upwd and
     * uimg change it in place after the server accepts a change, and they dereference it without a
     * null check.
     */
    private Account loginAccount;
    /**
     * The one instance handed out by getInstance; the constructor is private, so no other instance
     * can be made outside this class.
     */
    private static ZQApiClient defaultInstance;

    /**
     * Shared by every request and every thread that runs one, including the background threads of
     * the stats tasks.
     */
    public static DefaultHttpClient httpClient;

    /**
     * Last reply parsed by a stats task; each task's background thread overwrites it, so it holds
     * whichever reply finished last.
     */
    JSONObject jsonObject;
    /**
     * Rebuilt from scratch at the start of each stats call, which then copies the reference into a
     * final local before the task runs.
     */
    List<NameValuePair> params;

    AppInviteDialog appInviteDialog;
    /**
     * Private so that callers go through getInstance.
     */
    private ZQApiClient(){};

    GameRequestDialog requestDialog;

    /**
     * Builds the client on the first call with both timeouts set, then returns the same client on
     * every later call.
     */
    public static DefaultHttpClient getHttpClient()
    {
        if(httpClient == null){
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParams);
        }
        return httpClient;
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static ZQApiClient getInstance() {
        if (defaultInstance == null) {
            synchronized (ZQApiClient.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ZQApiClient();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Must run before any other call: it supplies the context, app id and app key that the
     * requests and metadata lookups read.
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        ZQApiClient.appKey = appKey;
        // Marks the app as active for Facebook app events and keeps a logger for this context.
        AppEventsLogger.activateApp(context);
        logger = AppEventsLogger.newLogger(context);

        ServerConstants.init(context);
        // getSubscriberId and getDeviceId need the phone-state permission; without it Android
        // throws a SecurityException here and init stops before reading metadata.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        imei = tm.getDeviceId();

        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the raw meta-data values; a numeric value in the manifest comes back as a
            // number, which toString turns into text.
            Object channelIdValue = appInfo.metaData.get("ChannelId");
            Object modelIdValue = appInfo.metaData.get("ModelId");

            // An absent key gives "" rather than null, so the "sc" and "pl" parameters are always
            // sent with some value once this block completes.
            if(channelIdValue != null){
                channelId = channelIdValue.toString();
            }else{
                channelId = "";
            }

            if(modelIdValue != null){
                modelId = modelIdValue.toString();
            }else{
                modelId = "";
            }
            Log.i(TAG, "channelId:" + channelId + ",modelId:" + modelId);
        }
        catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Reports a role level-up. Like every On* method it resets status, builds the event
     * parameters, runs the request on an AsyncTask and waits for the task to finish, returning the
     * server's status.
     */
    public int OnLevelUp(String serverid,String roleid,String rolelv){
        // Reset to 2 first so that a reader of the field sees the no-answer value until this
        // event's task posts its result.
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno", getGaId()));
        params.add(new BasicNameValuePair("projectid", getProjectId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("deviceid",imei));
        params.add(new BasicNameValuePair("country", getCountry()));
        params.add(new BasicNameValuePair("userid", getUid()));
        params.add(new BasicNameValuePair("serverid",serverid));
        params.add(new BasicNameValuePair("roleid",roleid));
        params.add(new BasicNameValuePair("rolelv",rolelv));

        // The task captures this list rather than the params field, so a later stats call that
        // replaces the field cannot change what this task sends.
        final List<NameValuePair> eventParams = params;
        // result blocks the calling thread on task.get, so the method returns the status of this
        // very request rather than a stale value.
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                // Shadows the status field; the background thread only returns its value and never
                // writes the field directly.
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/LevelUp/Default.aspx", "GET", eventParams);
                    if (jsonObject != null){
                        // optInt without a default gives 0 when the reply has no "status" key, so
                        // a reply without that key reads as status 0, not 2.
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Copies the result into the shared field on the main thread once the task
                // completes; result returns from task.get independently of this.
                status = integer;
            }
        }.execute());
    }

    /** Waits for a stats call's task: the server's status, or 2 when it can't be had. */
    private int result(AsyncTask<String,Integer,Integer> task) {
        // get waits for doInBackground to finish; an interruption or an exception thrown by the
        // task ends here and becomes 2.
        try {
            return task.get();
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Facebook app-event logger created in init.
     */
    AppEventsLogger logger;

    /*
    获取渠道ID
     */
    public String getChannelId(){
        // Rereads meta-data on every call through getMetaData, so an absent or empty ChannelId
        // yields "0".
        return getMetaData("ChannelId");
    }

    /*
    获取国家
     */
    public String getCountry(){
        // Same lookup for the Country key; "0" when it is absent or empty.
        return getMetaData("Country");
    }

    /*
    获取gaid
     */
    public String getGaId(){
        // Delegates to ZQGameSDK, which holds the advertising id sent as "deviceno".
        return ZQGameSDK.getInstance().getGaId();
    }

    /**
     * Game-side login event. Its field names differ from the other stats events: the account id
     * goes as "childid", the project id as "gameid", the server as "zoneid", and a Unix-seconds
     * timestamp is added.
     */
    public int OnLogin(String accid,String serverid,String rolename,String roleid){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno",getGaId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("childid",accid));
        params.add(new BasicNameValuePair("gameid",getProjectId()));
        params.add(new BasicNameValuePair("zoneid",serverid));
        // The role name is sent under the "zonename" key.
        params.add(new BasicNameValuePair("zonename",rolename));
        params.add(new BasicNameValuePair("roleid",roleid));
        // Seconds since the epoch as text, from getTime.
        params.add(new BasicNameValuePair("time",getTime()));
        params.add(new BasicNameValuePair("country",getCountry()));

        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/Login1/Default.aspx", "GET", eventParams);
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * Login event for the SDK account itself; carries device, project, channel, country and the
     * current uid, which is "" when nobody is logged in.
     */
    public int  OnLoginSDK(){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno", getGaId()));
        params.add(new BasicNameValuePair("projectid", getProjectId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("deviceid",imei));
        params.add(new BasicNameValuePair("country", getCountry()));
        params.add(new BasicNameValuePair("userid", getUid()));
        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/Login/Default.aspx", "GET", eventParams);
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * New-role event; adds the server and role ids to the common device and user fields.
     */
    public int OnNewRoles(String serverid,String roleid){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno", getGaId()));
        params.add(new BasicNameValuePair("projectid", getProjectId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("deviceid",imei));
        params.add(new BasicNameValuePair("country", getCountry()));
        params.add(new BasicNameValuePair("userid", getUid()));
        params.add(new BasicNameValuePair("serverid",serverid));
        params.add(new BasicNameValuePair("roleid",roleid));

        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/NewRoles/Default.aspx", "GET",
                            eventParams);
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * App-open event; it sends only device, project, channel and country fields, with no user id.
     */
    public int OnOpen(Activity activity){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno", getGaId()));
        params.add(new BasicNameValuePair("projectid", getProjectId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("deviceid",imei));
        params.add(new BasicNameValuePair("country", getCountry()));
        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/Open/Default.aspx", "GET",
                            eventParams);
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * "0" when the ProjectId meta-data key is absent or empty, the same rule as the other metadata
     * getters.
     */
    public String getProjectId(){
        return getMetaData("ProjectId");
    }

    /**
     * Payment event. Besides the common fields it sends product, amount, currency unit and the
     * current order id from ZqIabData, so it reports whichever order that object holds at call
     * time.
     */
    public int OnPay(String serverid,String productid,String money, String paymenttype){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno", getGaId()));
        params.add(new BasicNameValuePair("projectid", getProjectId()));
        params.add(new BasicNameValuePair("channelid", getChannelId()));
        params.add(new BasicNameValuePair("deviceid", imei));
        params.add(new BasicNameValuePair("country", getCountry()));
        params.add(new BasicNameValuePair("userid", getUid()));
        params.add(new BasicNameValuePair("serverid", serverid));
        params.add(new BasicNameValuePair("productid", productid));
        params.add(new BasicNameValuePair("paymoney", money));
        params.add(new BasicNameValuePair("payunit",paymenttype));
        // The order id is read on the calling thread before the task starts.
        params.add(new BasicNameValuePair("zqorderid", ZqIabData.getInstance().getZqOrderId()));
        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/OnPay/Default.aspx", "GET",
                            eventParams);
                    Log.i("sdkdebug", "Pay jsonObject = " + jsonObject.toString());
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                // Logs the request URL built from the same parameters, without the sign that
                // makeHttpRequest appends.
                Log.i("sdkdebug", "Pay url = http://stats.example/OnPay/Default.aspx?" + URLEncodedUtils.format(eventParams, "utf-8"));
                Log.i("sdkdebug", "Pay status = " + status);
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * VIP level-up event: common device and user fields plus server id and the new VIP level.
     */
    public int OnVipLvUp(String serverid,String viplv){
        status = 2;
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceno",getGaId()));
        params.add(new BasicNameValuePair("projectid",getProjectId()));
        params.add(new BasicNameValuePair("channelid",getChannelId()));
        params.add(new BasicNameValuePair("deviceid",imei));
        params.add(new BasicNameValuePair("country",getCountry()));
        params.add(new BasicNameValuePair("userid", getUid()));
        params.add(new BasicNameValuePair("serverid",serverid));
        params.add(new BasicNameValuePair("viplv",viplv));

        final List<NameValuePair> eventParams = params;
        return result(new AsyncTask<String,Integer,Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                int status = 2;
                try {
                    jsonObject = makeHttpRequest("http://stats.example/VipLvUp/Default.aspx", "GET", eventParams);
                    if (jsonObject != null){
                        status = jsonObject.optInt("status");
                    }
                }catch (Exception e){
                    status = 2;
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                status = integer;
            }
        }.execute());
    }

    /**
     * Binds an account name, password and nickname to a user. Returns the server's isok, or -1
     * when a required value is null or the request fails; it dereferences loginAccount, so a user
     * must be set first.
     */
    public int bindUser(String uid,String acc,String pwd,String nick){
        int isok = -1;
        // A 32-character value is taken as an already hashed password and sent as is; anything
        // else is hashed, so "abc123" (6 chars) goes out as its MD5 digest.
        if(pwd.length() != 32){
            pwd = MD5.md5(pwd);
        }
        String token = loginAccount.getToken();
        // Every field plus the token and app id must be non-null; otherwise no request is made and
        // a parameter-error toast is shown.
        if(uid != null && acc !=  null && pwd != null && nick != null && token != null && appId != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("acc", acc));
            params.add(new BasicNameValuePair("pwd", pwd));
            params.add(new BasicNameValuePair("nick", nick));
            // getToken reads the same loginAccount token checked above.
            params.add(new BasicNameValuePair("token", getToken()));
            params.add(new BasicNameValuePair("appid", appId));
            try {
                JSONObject jsonObject = makeHttpRequest("https://passport.example/bindtel/", "GET", params);
                if (jsonObject != null) {
                    // Defaults to -1, so a reply without "isok" counts as failure rather than
                    // success.
                    isok = jsonObject.optInt("isok", -1);
                    if (isok == 0) {
                        // On success the in-memory account takes the new account name, nick, uid,
                        // type and hashed password, and addUser stores the updated account in the
                        // app config.
                        loginAccount.setAccId(acc);
                        loginAccount.setNickName(nick);
                        loginAccount.setUid(uid);
                        loginAccount.setItype(jsonObject.optString("itype"));
                        loginAccount.setPwd(pwd);
                        ZQConfig.getAppConfig(context).addUser(loginAccount);
                    }
                }
            } catch (Exception e) {
            }

        }else {
            ToastUtil.toast(context, ServerConstants.StateCode.R_PAMARS_ERROR);
        }
        return isok;
    }
    /**
     * Performs one request on the caller's thread and returns the reply parsed as a JSON object;
     * it returns a non-null object or throws, so the callers' null checks never take their else
     * path.
     */
    public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
            throws Exception{
        InputStream is = null;
        // POST sends the parameters as a form-encoded body and adds no sign.
        if (method == "POST") {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse httpResponse = getHttpClient().execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        } else if (method == "GET") {
            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += "?" + paramString;
            // sign covers the URL without its scheme plus the app key
            url = url + "&sign=" + MD5.md5(url.split("//")[1] + appKey);
            // For that example the sign is the MD5 of h/p/?a=1&b=x+y followed by appKey, appended
            // as a last parameter the server can recompute.
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = getHttpClient().execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        }
        // Decodes the body as UTF-8 and reads it line by line with an 8-character buffer; each
        // line gets a newline back, which JSON parsing ignores.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, "utf-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            // The finally block closes the response stream even when reading fails, releasing the
            // connection held by the shared client.
            if (is != null) {
                is.close();
                is = null;
            }
        }
        // Throws JSONException when the body is not a JSON object, which every caller in this
        // class treats as a failed request.
        return new JSONObject(sb.toString());
    }
    /**
     * Binds a phone number to an account through the same endpoint bindUser uses, with only acc,
     * tel and appid.
     */
    public int bindtel(String acc,String tel){
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc",acc));
        params.add(new BasicNameValuePair("tel",tel));
        params.add(new BasicNameValuePair("appid",appId));
        try{
            JSONObject jsonObject = makeHttpRequest("https://passport.example/bindtel/", "GET", params);
            if (jsonObject != null){
                // optInt without a default gives 0 for a reply that lacks "isok".
                isok = jsonObject.optInt("isok");
            }
        }catch (Exception e){
            isok = -1;
        }
        return isok;
    }
    /**
     * Checks a security code; -1 when the reply lacks "isok" or the request fails.
     */
    public int checkScode(String scode){
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("scode", scode));
        params.add(new BasicNameValuePair("appid", appId));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/codechk/", "GET",
                    params);
            if (jsonObject != null) {
                isok = jsonObject.optInt("isok", -1);
            }
        } catch (Exception e) {
            isok = -1;
        }
        return isok;
    }
     /**
      * Logs in with a Facebook account id. Returns an Account whose status is the server's isok;
      * on success it also fills uid, token and a Graph picture URL and saves it through ZQConfig.
      * On a failed request the Account comes back with only what its constructor sets.
      */
     public Account fbLogin(String accid,String nick)
    {
        Log.e("fbLogin","fbLogin accid : " + accid + " , nick : " + nick);
        Account result = new Account();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Facebook logins send the literal text "null" for account and password; the id goes as
        // "thirdid" with the Facebook type.
        params.add(new BasicNameValuePair("acc", "null"));
        params.add(new BasicNameValuePair("pwd", "null"));
        params.add(new BasicNameValuePair("nick", nick));
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("sc", channelId));
        params.add(new BasicNameValuePair("pl", modelId));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("imsi", imsi));
        params.add(new BasicNameValuePair("thirdid", accid));
        params.add(new BasicNameValuePair("type", ServerConstants.ITYPE_FACEBOOK));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/login/", "GET",
                    params);
            if (jsonObject != null) {
                int isok = jsonObject.optInt("isok");
                result.setStatus(isok);
                if (isok == 0) {
                    result.setUid(jsonObject.optString("uid"));
                    result.setNickName(nick);
                    result.setItype(jsonObject.optString("itype"));
                    result.setPwd(null);
                    result.setAccId(accid);
                    // The avatar is the public Graph picture endpoint for this Facebook id in
                    // large size.
                    result.setImg("http://graph.facebook.com/"+accid+"/picture?type=large");
                    // The token is read from the capitalised "Token" key, the same key login uses.
                    result.setToken(jsonObject.optString("Token"));
                    ZQConfig.getAppConfig(context).addUser(result);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Resets a password with a verification code and, on success, saves the account and logs in
     * again with the new hashed password, returning the login's Account instead of the one built
     * here.
     */
    public Account findpwd(String acc,String pwd,String code){
        if(pwd.length() != 32){
            pwd = MD5.md5(pwd);
        }
        Account result = new Account();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("newpwd", pwd));
        params.add(new BasicNameValuePair("code", code));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/findpwd/", "GET", params);
            // No null check is needed because makeHttpRequest never returns null; a failure lands
            // in the empty catch and leaves the Account unfilled.
            int isok = jsonObject.optInt("isok");
            result.setStatus(isok);
            if (isok == 0) {
                result.setAccId(acc);
                result.setPwd(pwd);
                result.setItype(ServerConstants.ITYPE_PHONE);
                ZQConfig.getAppConfig(context).addUser(result);
                // login sends the already hashed password, which passes through unchanged because
                // it is 32 characters long.
                result = login(acc, pwd);
            }
        } catch (Exception e) {

        }
        return result;
    }
    /**
     * Asks the server to send a password-reset code for acc to the address in da; -1 on a failed
     * request, the server's isok otherwise.
     */
    public int findpwdCode(String acc,String da){
        int status = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("da",da));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/findpwdcode/findpwdemail.aspx/", "GET",
                    params);
            if (jsonObject != null) {
                status = jsonObject.optInt("isok");
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Shared status of the last stats event: set to 2 when a stats call starts and to the task's
     * result in onPostExecute.
     */
    int status;
    /**
     * Reads one manifest meta-data value as text. An absent key makes toString throw, which is
     * caught and leaves "0"; an empty value also becomes "0", so callers never get null or "".
     */
    private String getMetaData(String MetaDataKey){
        String result = "0";
        String packagename = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packagename, PackageManager.GET_META_DATA);

            result = appInfo.metaData.get(MetaDataKey).toString();
        }
        catch (Exception e) {

        }
        if(result==null){
            return "0";
        }
        if (result.length()==0){
            return "0";
        }
        return result;
    }

    /**
     * Each user getter returns "" when nobody is logged in and otherwise the field of the current
     * account.
     */
    public String getNickName() {
        return loginAccount != null ? loginAccount.getNickName() : "";
    }

    public String getUid() {
        return loginAccount != null ? loginAccount.getUid() : "";
    }

    public String getToken() {
        return loginAccount != null ? loginAccount.getToken() : "";
    }

    public String getUserImg() {
        return loginAccount != null ? loginAccount.getImg() : "";
    }
    public String getUserType() {
        return loginAccount != null ? loginAccount.getItype() : "";
    }


    /**
     * Logs in with account and password and returns an Account holding the server's isok as
     * status; it does not set loginAccount, so the caller passes the result to setLoginAccount to
     * make it current.
     */
    public Account login(String acc, String pwd) {
        Account result = new Account();
        if (pwd.length() != 32) {
            pwd = MD5.md5(pwd);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("pwd", pwd));
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("sc", channelId));
        params.add(new BasicNameValuePair("pl", modelId));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("imsi", imsi));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/login/", "GET",
                    params);
            if (jsonObject != null) {
                int isok = jsonObject.optInt("isok");
                result.setStatus(isok);
                // On success the account is filled from the reply and saved in the app config,
                // storing the hashed password for later logins.
                if (isok == 0) {
                    result.setUid(jsonObject.optString("uid"));
                    result.setNickName(jsonObject.optString("nick"));
                    result.setItype(jsonObject.optString("itype"));
                    result.setPwd(pwd);
                    result.setAccId(acc);
                    result.setImg(jsonObject.optString("img"));
                    result.setToken(jsonObject.optString("Token"));
                    ZQConfig.getAppConfig(context).addUser(result);
                } else if(isok == ServerConstants.StateCode.R_HAS_BIND) {
                    // masks the bound phone number before handing it back
                    String tel = jsonObject.optString("tel");
                    if(tel != null) {
                        // When the account is already bound to a phone, a number of 7 or more
                        // characters keeps its first three and everything from index 7, with four
                        // stars between: "12345678901" becomes "123****8901"; shorter numbers are
                        // returned unmasked.
                        acc = tel.length() >= 7 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
                        result.setAccId(acc);
                    }
                }
            }
        } catch (Exception e) {
            // Any request or parse failure reports status -1.
            result.setStatus(-1);
        }
        return result;
    }

    /*
     * 注册
     */
    public Account register(String acc, String pwd, String nick, String scode, String code) {
        // Same 32-character rule as login: shorter or longer values are hashed, exactly 32 are
        // sent as given.
        if(pwd.length() != 32){
            pwd = MD5.md5(pwd);
        }
        Account result = new Account();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("pwd", pwd));
        params.add(new BasicNameValuePair("nick", nick));
        params.add(new BasicNameValuePair("scode", scode));
        params.add(new BasicNameValuePair("sc", channelId));
        params.add(new BasicNameValuePair("pl", modelId));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("imsi", imsi));
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("code", code));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/reg/", "GET", params);
            if (jsonObject != null) {
                int isok = jsonObject.optInt("isok");
                result.setStatus(isok);
                if (isok == 0) {
                    result.setNickName(nick);
                    result.setItype(ServerConstants.ITYPE_PHONE);
                    result.setPwd(pwd);
                    result.setAccId(acc);
                    ZQConfig.getAppConfig(context).addUser(result);
                    // After a successful registration the new account is saved and then logged in,
                    // so the returned Account carries the uid and token from login.
                    result = this.login(acc, pwd);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /*
     * 快速注册
     */
    public Account regQuick(String scode) {
        // Stays null when the request fails, so callers can tell a network or parse failure from a
        // server refusal, which comes back as an Account with a non-zero status.
        Account result = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("sc", channelId));
        params.add(new BasicNameValuePair("pl", modelId));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("imsi", imsi));
        params.add(new BasicNameValuePair("scode", scode));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/regquick/", "GET",
                    params);
            if (jsonObject != null) {
                result = new Account();
                int isok = jsonObject.optInt("isok");
                result.setStatus(isok);
                // On success the server chooses the account name, password and nick, and the
                // account is saved with the quick-registration type.
                if (isok == 0) {
                    result.setAccId(jsonObject.optString("acc"));
                    result.setPwd(jsonObject.optString("pwd"));
                    result.setNickName(jsonObject.optString("nick"));
                    result.setItype(ServerConstants.ITYPE_QUICK);
                    ZQConfig.getAppConfig(context).addUser(result);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Clears the current account and turns off auto-login, so isLogin is false until
     * setLoginAccount runs again.
     */
    public void logout() {
        loginAccount = null;
        ZQConfig.getAppConfig(context).setAutoLogin(false);
    }

    /**
     * Asks the server whether a security code is needed for this app and the value in da; -1 when
     * the reply lacks "isok" or the request fails.
     */
    public int needScode(Context context, String da) {
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("da", da));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/app/", "GET", params);
            if (jsonObject != null) {
                isok = jsonObject.optInt("isok", -1);
            }
        } catch (Exception e) {
            isok = -1;
        }
        return isok;
    }

    /**
     * Checks a registration code for acc; returns -1 on a failed request, otherwise the server's
     * isok, which is 0 when the key is missing.
     */
    public int regcodechk(String acc, String code) {
        int status = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("code",code));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/regcodechk/", "GET",
                    params);
            if (jsonObject != null) {
                status = jsonObject.optInt("isok");
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Requests a registration code; the email argument is sent under the "da" key.
     */
    public int regCode(String acc, String email) {
        int status = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acc", acc));
        params.add(new BasicNameValuePair("da",email));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/regcode/telcode.aspx/", "GET",
                    params);
            if (jsonObject != null) {
                status = jsonObject.optInt("isok");
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Changes the nickname; on success both the in-memory account and its stored copy take the new
     * nick. Requires loginAccount to be set, since its token is read directly.
     */
    public int unick(String uid,String nick){
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("nick",nick));
        params.add(new BasicNameValuePair("token",loginAccount.getToken()));
        params.add(new BasicNameValuePair("appid",appId));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/unick/", "GET",
                    params);
            if (jsonObject != null) {
                isok = jsonObject.optInt("isok");
                if(isok == 0){
                    loginAccount.setNickName(nick);
                    ZQConfig.getAppConfig(context).addUser(loginAccount);
                }
            }
        } catch (Exception e) {
        }
        return isok;
    }

    /**
     * Fetches a user's avatar URL using the current user's token; returns null on failure or a
     * non-zero isok, and "" if the reply succeeds without an "img" key.
     */
    public String getUserHead(String uid){
        String img = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("token",loginAccount.getToken()));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/userinfo/", "GET",
                    params);
            if (jsonObject != null) {
                int isok = jsonObject.optInt("isok",-1);
                if (isok==0){
                    img = jsonObject.optString("img");
                }
            }
        } catch (Exception e) {
            img = null;
        }
        return img;
    }
    /**
     * Downloads and decodes an image on the caller's thread; exceptions reach the caller, and
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    public  Bitmap getNetBitmap(String url) throws Exception {
        Bitmap bitmap = null;
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = getHttpClient().execute(httpGet);
        HttpEntity httpEntity = httpResponse.getEntity();
        InputStream inputStream = httpEntity.getContent();
        bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }


    /**
     * Changes the password. Both old and new values follow the 32-character rule, and on success
     * the stored account keeps the new hash so later auto-logins use it.
     */
    public int upwd(String uid,String oldpwd,String newpwd){
        if(newpwd.length() != 32) {
            newpwd = MD5.md5(newpwd);
        }
        if(oldpwd.length() != 32){
            oldpwd = MD5.md5(oldpwd);
        }
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("pwd",oldpwd));
        params.add(new BasicNameValuePair("token",loginAccount.getToken()));
        params.add(new BasicNameValuePair("newpwd",newpwd));
        params.add(new BasicNameValuePair("appid",appId));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/upwd/", "GET",
                    params);
            if (jsonObject != null) {
                isok = jsonObject.optInt("isok");
                if(isok == 0){
                    loginAccount.setPwd(newpwd);
                    ZQConfig.getAppConfig(context).addUser(loginAccount);
                }
            }
        } catch (Exception e) {
        }
        return isok;
    }

    /**
     * Updates the avatar. This is the only account call sent as POST, so the values travel as a
     * form body and no sign is added; on success the account takes the image URL the server
     * returns.
     */
    public int uimg(String uid,String img){
        int isok = -1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("img",img));
        params.add(new BasicNameValuePair("token",loginAccount.getToken()));
        params.add(new BasicNameValuePair("appid",appId));
        try {
            JSONObject jsonObject = makeHttpRequest("https://passport.example/uimg/", "POST",
                    params);
            if (jsonObject != null) {
                isok = jsonObject.optInt("isok");
                if(isok == 0){
                    loginAccount.setImg(jsonObject.optString("img"));
                    ZQConfig.getAppConfig(context).addUser(loginAccount);
                }
            }
        } catch (Exception e) {
        }
        return isok;
    }
    /**
     * Whole seconds since the epoch as text; 1234567 ms gives "1234".
     */
    public String getTime(){
        return ""+System.currentTimeMillis()/1000;
    }
    /**
     * True from setLoginAccount until logout; login and the registration calls do not set it by
     * themselves.
     */
    public boolean isLogin() {
        return loginAccount != null;
    }

    public void setLoginAccount(Account loginAccount) {
        this.loginAccount = loginAccount;
    }
    /**
     * Replaced by each share method, so it refers to the dialog of the most recent share.
     */
    ShareDialog shareDialog;

    /**
     * Shows a Facebook game-request dialog whose message text is appLinkUrl; results only reach
     * the callback when the activity forwards its results to callbackManager.
     */
    private void inviteGame(Activity activity,CallbackManager callbackManager,String appLinkUrl) {

        requestDialog = new GameRequestDialog(activity);

        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Logs the request id and each recipient id on success.
                        String id = result.getRequestId();
                        List<String> receivers = result.getRequestRecipients();
                        Log.i("sdkdebug", "GameRequestContent onSuccess. id = " + id);
                        for (int i = 0; i < receivers.size(); i++){
                            Log.i("sdkdebug", "GameRequestContent onSuccess. receive id = " + receivers.get(i));
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i("sdkdebug", "GameRequestContent onCancel.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i("sdkdebug", "GameRequestContent onError. error = " + e.toString());
                    }

                });

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setMessage(appLinkUrl)
                .build();

        requestDialog.show(gameRequestContent);
    }

    public void invite(Activity activity, CallbackManager callbackManager, String appLinkUrl, String previewImageUrl) {
        // Registers the callback before showing the dialog, so the callback is attached even when
        // the dialog cannot be shown.
        appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager,
                new FacebookCallback<AppInviteDialog.Result>() {

                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        // The result bundle is only logged; nothing else reads it.
                        Bundle bundle = result.getData();
                        bundle.describeContents();
                        Log.i("sdkdebug", "invite onSuccess. result = " + bundle);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("sdkdebug", "invite onCancel.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i("sdkdebug", "invite onError. error = " + e.toString());
                    }

                });

        // Nothing is shown when app invites are not available on this device; the method then
        // returns silently.
        if (AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            appInviteDialog.show(content);
        }
    }

    /**
     * Shares a link with title and description through the Facebook share dialog, if it can show
     * link content.
     */
    public void share(Activity activity, CallbackManager callbackManager, String title, String Description, String ContentUrl) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("sdkdebug", "fb share success");
            }

            @Override
            public void onCancel() {
                Log.i("sdkdebug", "fb share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("sdkdebug", "fb share error" + error);
            }
        });

        // When the dialog cannot show link content, the method returns without sharing and without
        // calling the callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(Description)
                    .setContentUrl(Uri.parse(ContentUrl))
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Shares a bitmap by two routes: ShareApi publishes it directly with no callback, and then the
     * dialog is also shown when it supports photo content.
     */
    public void sharePic(Activity activity, CallbackManager callbackManager, Bitmap pic) {

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("sdkdebug", "fb share success");
            }

            @Override
            public void onCancel() {
                Log.i("sdkdebug", "fb share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("sdkdebug", "fb share error" + error);
            }
        });

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(pic)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        // The null callback means the outcome of this direct share is not reported anywhere.
        ShareApi.share(content, null);

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        }
    }

    /**
     * Same as share but with a preview image URL on the link; its callback logs under a different
     * message.
     */
    public void sharePicUrl(Activity activity, CallbackManager callbackManager, String title, String Description, String ContentUrl, String ImageUrl) {

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("sdkdebug", "fb shareBitmapUrl success");
            }

            @Override
            public void onCancel() {
                Log.i("sdkdebug", "fb shareBitmapUrl cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("sdkdebug", "fb shareBitmapUrl error" + error);
            }
        });

        // Checks link support, not photo support, because the content built here is a link with an
        // image URL.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(Description)
                    .setContentUrl(Uri.parse(ContentUrl))
                    .setImageUrl(Uri.parse(ImageUrl))
                    .build();

            shareDialog.show(content);
        }
    }
}
