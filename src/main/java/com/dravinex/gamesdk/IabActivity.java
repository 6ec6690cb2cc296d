/*
 * Runs Google Play in-app billing for two consumable SKUs through an IabHelper that lives exactly
 * as long as the activity. onCreate creates the helper and starts its asynchronous setup. Once
 * setup succeeds it queries the inventory. The inventory listener and the purchase listener both
 * pass owned items of either SKU to consumeAsync, whose listener only logs the outcome.
 * onActivityResult passes results on to the helper, and onDestroy disposes it and clears mHelper;
 * the setup, inventory, consume and purchase listeners check that field first, so callbacks
 * arriving after destruction stop without touching a disposed helper.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravinex.gamesdk.payment.iab.IabHelper;
import com.dravinex.gamesdk.payment.iab.IabResult;
import com.dravinex.gamesdk.payment.iab.Inventory;
import com.dravinex.gamesdk.payment.iab.Purchase;
import com.dravinex.gamesdk.payment.iab.ZqSendPurchaseListener;

public class IabActivity extends Activity {

    // Debug tag, for logging
    private static final String TAG = "IabActivity";
    private static final String SKU_Test = "android.test.purchased";
    private static final String SKU_1 = "com.imagem.nzt.silver600";
    private static final String SKU_2 = "com.imagem.nzt.gift1000";
    //(arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A true return means the helper handled this result itself. The null check covers results
        // that arrive after onDestroy has cleared the helper.
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.i(TAG, "谷歌支付 onActivityResult被处理");
        }

    }

    // The helper object
    private IabHelper mHelper;
    private String GooglePlayPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    //查询库存 异步回调
    IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "谷歌支付 查询库存 结束");
            // mHelper is cleared in onDestroy, so a query that finishes after the activity is gone
            // stops here.
            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "谷歌支付 查询库存 失败：" + result);
            } else {
                Log.i(TAG, "谷歌支付 查询库存 成功");

                // 获取已拥有商品
                Purchase purchase = inventory.getPurchase(SKU_1);
                Purchase purchase2 = inventory.getPurchase(SKU_2);
                // 已拥有商品进行消耗
                if (purchase != null) {
                    Log.i(TAG, "谷歌支付 已有商品" + SKU_1 + " 需要消耗它");
                    mHelper.consumeAsync(inventory.getPurchase(SKU_1), mConsumeFinishedListener);
                } else if (purchase2 != null) {
                    Log.i(TAG, "谷歌支付 已有商品" + SKU_2 + " 需要消耗它");
                    mHelper.consumeAsync(inventory.getPurchase(SKU_2), mConsumeFinishedListener);
                }
            }
        }
    };

    //消耗商品 异步回调
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "谷歌支付 消耗商品 结束 购买：" + purchase + " 结果：" + result);
            if (mHelper == null) {
                return;
            }
            // These are two independent checks. A purchase whose SKU matches neither gets only the
            // log line above.
            if (purchase.getSku().equals(SKU_1)) {
                if (result.isSuccess()) {
                    // The success branch only logs; nothing in this listener grants the item to
                    // the player.
                    Log.i(TAG, "谷歌支付 消耗商品 成功 重新供给");

                } else {
                    Log.e(TAG, "谷歌支付 消耗商品 失败：" + result);
                }
            }
            if (purchase.getSku().equals(SKU_2)) {
                if (result.isSuccess()) {
                    Log.i(TAG, "谷歌支付 消耗商品 成功 重新供给");

                } else {
                    Log.e(TAG, "谷歌支付 消耗商品 失败：" + result);
                }
            }

        }
    };

    //购买商品 异步回调
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(TAG, "谷歌支付 购买商品 结束");
            if (mHelper == null) {
                return;
            }

            // On failure the purchase object is never read, so nothing is consumed.
            if (result.isFailure()) {
                Log.e(TAG, "谷歌支付 购买商品 失败：" + result);
                return;
            }
            Log.i(TAG, "谷歌支付 购买商品 成功");

            // Consuming right after a successful purchase lets the same SKU be bought again. SKUs
            // other than these two are left unconsumed.
            if (purchase.getSku().equals(SKU_1)) {
                Log.i(TAG, "谷歌支付 购买商品：" + SKU_1 + " 开始消耗商品");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(SKU_2)) {
                Log.i(TAG, "谷歌支付 购买商品：" + SKU_2 + " 开始消耗商品");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    ZqSendPurchaseListener mSendPurchaseListener = new ZqSendPurchaseListener() {
        @Override
        public void onSentPurchaseFinished(String result) {
            Log.i(IabActivity.TAG, "谷歌支付 发送服务器信息：" + result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_activity_iab);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, GooglePlayPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true, TAG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "谷歌支付 配置 结束");

                // The null check sits only in the success branch, because only that branch calls
                // the helper again.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "谷歌支付 配置 失败：" + result);
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    Log.i(TAG, "谷歌支付 配置 成功");
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    mHelper.queryInventoryAsync(mQueryInventoryListener);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "谷歌支付 销毁helper");
        // Disposing and clearing the helper makes each pending billing listener return early
        // through its null check.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
