package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.mycard.paymentsdk.baseLib.Config;

/** Stand-in for MyCard's pay screen: it closes at once with "not paid" as its result. */
public class MyCardPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(Config.PaySDK_Result, "{\"returnCode\":\"0\",\"payResult\":\"0\",\"returnMsg\":\"not paid: the MyCard stand-in takes no payments\"}");
		setResult(RESULT_OK, result);
		finish();
	}
}
