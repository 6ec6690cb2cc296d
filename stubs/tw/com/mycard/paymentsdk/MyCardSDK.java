package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Stand-in for the MyCard payment SDK (billing, not rebuilt): its pay screen takes no money, so it
 * answers at once that the payment was not made.
 */
public class MyCardSDK {
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Log.i("MyCardStandIn", "pay with auth code " + authCode + ": not paid");
		Intent intent = new Intent(activity, MyCardPayActivity.class);
		intent.putExtra("authCode", authCode);
		activity.startActivityForResult(intent, Config.PaySDK_RequestCode);
	}
}
