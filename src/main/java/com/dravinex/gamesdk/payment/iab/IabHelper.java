/*
 * Wraps a billing service connection for one app package. startSetup opens the service and checks
 * in-app billing version 3, and after it queryInventoryAsync and consumeAsync call the service
 * directly. Each of these makes its service call on the caller's thread and only posts the
 * listener callback to the main looper, so the answer never arrives inside the call. dispose drops
 * the service, so setup must run again before the other calls.
 */
package com.dravinex.gamesdk.payment.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3) for IabActivity: setup, the owned purchases, consuming one.
 * Each call answers its listener on the main thread.
 */
public class IabHelper {
	/**
	 * Google Play's code for success; IabResult.isSuccess compares against it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * These negative codes are made here, apart from Google Play's own codes.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private final Context context;
	private final String signatureBase64;
	/**
	 * Bound to the main looper, so listeners run on the UI thread whichever thread made the call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private boolean debugLog;
	private String debugTag = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold the caller's activity.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		service = BillingServiceStandIn.connect();
		// Asks whether API version 3 supports in-app items for this package; 0 means yes, and any
		// other code makes the setup result a failure.
		int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing v3 is not available."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		IabResult result;
		Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK || data == null) {
			// A success code with no data list still counts as a failure and becomes
			// IABHELPER_BAD_RESPONSE (-1002); any non-zero code is passed on as it came.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			for (int i = 0; i < data.size(); i++) {
				try {
					// A purchase whose JSON fails to parse marks the whole result bad, yet the
					// loop keeps going, so the other purchases still go into the inventory.
					inventory.addPurchase(new Purchase(data.get(i)));
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
			}
		}
		// Copied to a final local because result is reassigned above, and the anonymous Runnable
		// can only capture final values.
		final IabResult answer = result;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(answer, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Consumes by the purchase's token; the SKU only goes into the message.
		final int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
			}
		});
	}

	/** A purchase's result comes back here; the billing service answers no purchase flow here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		// After this, any call other than startSetup would use a null service.
		service = null;
	}

	private void post(Runnable runnable) {
		if (debugLog) {
			// Logs only whether a public key was given, never the key itself.
			Log.d(debugTag, "billing answer with key " + (signatureBase64 == null ? "none" : "set"));
		}
		handler.post(runnable);
	}
}
