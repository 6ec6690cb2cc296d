/*
 * Each payment call logs, then posts a code-404 BlueMessage to its callback on the main looper;
 * both static setters do nothing.
 */
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for BluePay's payment: it takes no money, so every payment is answered as not paid
 * (code 404), on the main thread, as BluePay answers.
 */
public class BluePay {
	public static final int NOT_PAID = 404;
	private static final BluePay instance = new BluePay();

	public static BluePay getInstance() {
		return instance;
	}

	public static void setLandscape(boolean landscape) {
	}

	public static void setShowCardLoading(boolean show) {
	}

	public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
			String cardType, String cardNo, String serialNo, IPayCallback callback) {
		notPaid("cash card " + cardType + " for order " + transactionId, propsName, callback);
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, boolean showDialog, IPayCallback callback) {
		notPaid("SMS " + price + " " + currency + " for order " + transactionId, propsName, callback);
	}

	private void notPaid(String what, final String propsName, final IPayCallback callback) {
		Log.i("BluePayStandIn", what + ": not paid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(new BlueMessage(NOT_PAID, "Not paid: the BluePay stand-in takes no payments", propsName));
			}
		});
	}
}
