package com.dravinex.gamesdk.payment.iab;

/** Told what the game's server answered to a purchase that was sent to it. */
public interface ZqSendPurchaseListener {
	void onSentPurchaseFinished(String result);
}
