package com.bluepay.pay;

import android.app.Activity;

import com.bluepay.interfaceClass.BlueInitCallback;

/* Stand-in for the BluePay payment SDK (a billing service, not rebuilt): called members only. */
public class Client {
	public static void init(Activity activity, BlueInitCallback callback) {
		callback.initComplete("200", "BluePay stand-in ready (it takes no payments)");
	}
}
