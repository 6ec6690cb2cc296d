/*
 * Singleton facade that a game calls for SDK setup, login, logout, MyCard payment and the floating
 * window. init stores the host activity and settings, and every later call uses that activity as
 * its context. After validating the settings, init initializes ZQApiClient and starts a background
 * advertising-id lookup, which calls ZQApiClient.OnOpen once it finishes. login opens either the
 * auto-login screen for the first saved account or the login screen, and keeps the callback so it
 * can be fetched later. Payments go to McUtil, and their results are mapped to ResultCode values.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dravinex.gamesdk.activity.ZQAutoLoginActivity;
import com.dravinex.gamesdk.activity.ZQLoginActivity;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.payment.mycard.McUtil;
import com.dravinex.gamesdk.utils.ImageLoaderUtil;
import com.dravinex.gamesdk.view.FloatWindowService;

import java.io.IOException;
import java.util.List;

public class ZQGameSDK {
    public static final String TAG = "ZQGameSDK";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the state set by init.
     */
    private static final ZQGameSDK defaultInstance = new ZQGameSDK();
    /**
     * This is the activity passed to init. login, pay, toasts and the float view service all use
     * it, so they depend on init having run first.
     */
    private Activity mContext;
    /**
     * Stays empty until GetGAIDTask finishes and stores the advertising id, or "no-gaid" if the
     * lookup failed.
     */
    private String gaId = "";
    private ZQGameSetting zqGameSetting;
    private IResponse loginResponser;

    private ZQGameSDK() {
    }

    public static ZQGameSDK getInstance() {
        return defaultInstance;
    }

    public void init(Activity context, ZQGameSetting zgs,
                     IResponse<Void> initResponser) {
        // The setting and context are stored before validation, so they are kept even when init
        // reports INIT_FAIL.
        setZqGameSetting(zgs);
        mContext = context;
        ImageLoaderUtil.getInstance().initImageLoader(context);
        if (!ZQApiClient.getInstance().isLogin()) {
            // When nobody is logged in, a float window service that is still running gets stopped.
            mContext.stopService(new Intent(mContext, FloatWindowService.class));
        }
        // INIT_FAIL covers a null setting, an empty app id or key, and an exception from
        // ZQApiClient.init. resultDesc is always empty.
        if (zgs == null) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
        } else if (TextUtils.isEmpty(zgs.getAppId())) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
        } else if (TextUtils.isEmpty(zgs.getAppKey())) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
        } else {
            // The lookup finishes later on the main thread, so getGaId can still return an empty
            // string right after init reports success.
            new GetGAIDTask().execute();
            try {
                ZQApiClient.getInstance().init(context, zgs.getAppId(),
                        zgs.getAppKey());
                ZQConfig.getAppConfig(mContext).setShowFloatView(
                        zgs.isShowFloatView());
                initResponser.onResponse(ResultCode.INIT_SUCCESS, "", null);
            } catch (Exception e) {
                initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
            }
        }
    }

    public boolean isLogined() {
        return ZQApiClient.getInstance().isLogin();
    }

    public String getLoginUid() {
        return ZQApiClient.getInstance().getUid();
    }

    public String getLoginAccessToken() {
        return ZQApiClient.getInstance().getToken();
    }

    public void login(IResponse<Void> loginResponser) {
        // Kept so it can be read back through getLoginResponser; login itself never invokes it.
        this.loginResponser = loginResponser;
        Account account = null;
        List<Account> userList = ZQConfig.getAppConfig(mContext).getUsers();
        Class targetClass = null;
        Intent intent = new Intent();
        // Auto login needs both the preference and at least one saved account. It then takes the
        // first entry, so with accounts [A, B] it passes A as the "account" extra.
        if (ZQConfig.getAppConfig(mContext).isAutoLogin() && userList != null
                && !userList.isEmpty()) {
            account = userList.get(0);
            targetClass = ZQAutoLoginActivity.class;
            intent.putExtra("account", account);
        } else {
            targetClass = ZQLoginActivity.class;
        }
        // targetClass is set on both branches above, so this check always passes.
        if (targetClass != null)
            intent.setClass(mContext, targetClass);
        mContext.startActivity(intent);
    }

    public void logout(IResponse<Void> logoutResponser) {
        // Logout always reports LOGOUT_SUCCESS.
        ZQApiClient.getInstance().logout();
        logoutResponser.onResponse(ResultCode.LOGOUT_SUCCESS, "", null);
    }

    public void pay(final String productName, final String facTradeSeq,
                    final float price, final String productDesc,
                    final boolean isCMPay, final IResponse<Void> response) {
        // Completion maps to PAY_SUCCESS and failure to PAY_FAIL. The listener's note is passed
        // as resultDesc.
        McUtil.getInstance().pay(mContext, productName, facTradeSeq, price,
                productDesc, isCMPay, new McUtil.MyCardPayListener() {

                    @Override
                    public void onCompleted(String note) {
                        response.onResponse(ResultCode.PAY_SUCCESS, note, null);
                    }

                    @Override
                    public void onFailed(String note) {
                        response.onResponse(ResultCode.PAY_FAIL, note, null);
                    }
                });
    }

    /**
     * Hosts call this from their own onActivityResult so that MyCard results reach McUtil.
     */
    public void payActivityResult(int requestCode, int resultCode, Intent data) {
        McUtil.getInstance().payActivityResult(requestCode, resultCode, data);
    }

    public void showFloatView() {
        mContext.startService(new Intent(mContext, FloatWindowService.class));
    }

    public void hideFloatView() {
        mContext.stopService(new Intent(mContext, FloatWindowService.class));
    }

    public void showUser() {
        mContext.startActivity(new Intent(mContext, ZQUserActivity.class));
    }

    /**
     * Runs getIdThread off the main thread because the advertising-id lookup blocks. onPostExecute
     * then runs on the main thread and stores the id before calling OnOpen with the activity from
     * init.
     */
    class GetGAIDTask extends AsyncTask<String, Integer, String> {

        public GetGAIDTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            return getIdThread();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setGaId(result);
            ZQApiClient.getInstance().OnOpen(getLuncherActivity());
        }
    }

    public void zqGameSDKToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the activity passed to init, or null if init has not run yet.
     */
    public Activity getLuncherActivity() {
        return mContext;
    }

    public void setZqGameSetting(ZQGameSetting zqGameSetting) {
        this.zqGameSetting = zqGameSetting;
        Log.e(TAG, "setZqGameSetting : " + zqGameSetting);
    }

    public ZQGameSetting getZqGameSetting() {
        return zqGameSetting;
    }

    public String getGaId() {
        return gaId;
    }

    public void setGaId(String gaid) {
        this.gaId = gaid;
    }

    public IResponse getLoginResponser() {
        return loginResponser;
    }

    public String getIdThread() {
        // Returned when the lookup throws one of the three exceptions caught below, each of which
        // is swallowed.
        String adId = "no-gaid";

        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            adId = adInfo.getId();
        } catch (IOException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) {
        }

        return adId;
    }
}
