package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for Google Play's in-app billing service (billing, not rebuilt): the calls that
 * IabHelper makes, with Google Play's response codes.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
