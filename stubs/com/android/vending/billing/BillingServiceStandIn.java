package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service: billing is supported, nothing is owned, and a
 * purchase is answered as not made (BILLING_UNAVAILABLE): it takes no money.
 */
public class BillingServiceStandIn implements IInAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public static IInAppBillingService connect() {
		return new BillingServiceStandIn();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", RESULT_OK);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return owned;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i("GooglePlayStandIn", "purchase of " + sku + ": not made");
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Unlike Google Play, which consumes an owned purchase and answers 0, every token gets
		// ITEM_NOT_OWNED here.
		return RESULT_ITEM_NOT_OWNED;
	}
}
