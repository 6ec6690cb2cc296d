package com.dravinex.gamesdk.payment.iab;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase that Google Play reports, from its JSON data. */
public class Purchase {
	private final String sku;
	private final String token;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.sku = json.optString("productId");
		this.token = json.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
