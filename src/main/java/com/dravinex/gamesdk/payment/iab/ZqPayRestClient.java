/*
 * Sends form-encoded POSTs to two fixed billing endpoints, one that creates an order before
 * purchase and one that verifies the result. Both go through a single static AsyncHttpClient
 * shared by all calls, and responses arrive through the caller's handler.
 */
package com.dravinex.gamesdk.payment.iab;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ZqPayRestClient {

    private static final String GooglePlayOrderUrl = "http://billing.example/gpcall.aspx";  //服务器生成订单
    private static final String GooglePlayPayUrl = "http://billing.example/gpresult.aspx";  //订单校验地址

    private static AsyncHttpClient client = new AsyncHttpClient(); 

    static {   
        // The timeout is in milliseconds, so 20 seconds, and it is set once when the class loads.
        client.setTimeout(20000);
    }   

	public static void preCreateGoogleOrderPaymentPost( RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(GooglePlayOrderUrl, params, responseHandler);
	}
	public static void verifyAndPayGooglePayPost( RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(GooglePlayPayUrl, params, responseHandler);
	}
	

}
