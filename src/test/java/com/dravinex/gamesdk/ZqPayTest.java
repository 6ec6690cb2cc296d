/*
 * Exercises the payment paths started from the test activity: its chooser dialog leads to MyCard
 * or to Google Play billing, MyCard reports an unpaid result or refuses a reused trade sequence,
 * billing sets up and finds no owned product, and Facebook share and invite reach success.
 * Callbacks collect result codes and failure texts in lists, which are checked after Screens
 * helpers open or return the launched activities.
 */
package com.dravinex.gamesdk;

import static com.dravinex.dnl.lansavel.start.Screens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dravinex.dnl.lansavel.start.AppRunner;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.payment.iab.IabHelper;
import com.dravinex.gamesdk.payment.iab.IabResult;
import com.dravinex.gamesdk.payment.iab.Inventory;
import com.facebook.CallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import tw.com.mycard.paymentsdk.MyCardPayActivity;

@RunWith(AppRunner.class)
public class ZqPayTest {
	private TestActivity test;

	@Before
	public void setUp() throws Exception {
		test = ZqProcess.start();
	}

	@Test
	public void myCardPayIsNotPaid() throws Exception {
		test.pay(null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser opens MyCardPayActivity, which is already finishing when opened.
		shadowOf(choice).clickOnItem(1);
		Activity myCard = Screens.open(test);
		assertTrue(myCard instanceof MyCardPayActivity);
		assertTrue(myCard.isFinishing());
		List<Integer> results = new ArrayList<Integer>();
		// The trade sequence gets nanoTime appended so it is new on each run.
		ZQGameSDK.getInstance().pay("Gems", "FacTradeSeqT" + System.nanoTime(), 150, "150 gems", true,
				(code, desc, result) -> results.add(code));
		Activity second = Screens.open(test);
		// returnResult hands the second activity's result back to the test activity; the pay
		// callback must get -31 once.
		Screens.returnResult(second, test);
		assertEquals("the MyCard stand-in answers unpaid", List.of(-31), results);
	}

	@Test
	public void myCardAuthRefusesAUsedTradeSequence() throws Exception {
		List<String> failures = new ArrayList<String>();
		String seq = "FacTradeSeqU" + System.nanoTime();
		ZQGameSDK.getInstance().pay("Gems", seq, 150, "150 gems", true, (code, desc, result) -> failures.add(desc));
		Screens.open(test);
		// The same sequence is sent again after the first MyCard screen opened; the wait ends when
		// one failure description arrives, which must hold the refusal text.
		ZQGameSDK.getInstance().pay("Gems", seq, 150, "150 gems", true, (code, desc, result) -> failures.add(desc));
		runUntil(() -> failures.size() == 1);
		assertTrue(failures.get(0), failures.get(0).contains("bad amount or trade sequence"));
	}

	@Test
	public void googlePlayOwnsNothingToConsume() throws Exception {
		test.pay(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity iab = Screens.open(test);
		assertTrue(iab instanceof IabActivity);
		final List<IabResult> results = new ArrayList<IabResult>();
		final List<Inventory> inventories = new ArrayList<Inventory>();
		IabHelper helper = new IabHelper(iab, "key");
		// The inventory query starts inside the setup callback, so it runs only after setup and
		// the results list fills in that order.
		helper.startSetup(result -> {
			results.add(result);
			helper.queryInventoryAsync((query, inventory) -> {
				results.add(query);
				inventories.add(inventory);
			});
		});
		runUntil(() -> results.size() == 2);
		assertTrue(results.get(0).isSuccess());
		assertTrue(results.get(1).isSuccess());
		// The inventory holds no purchase for that product id.
		assertNull(inventories.get(0).getPurchase("com.imagem.nzt.silver600"));
	}

	@Test
	public void facebookShareAndInviteReachTheirCallbacks() throws Exception {
		ZQApiClient.getInstance().share(test, CallbackManager.Factory.create(), "ZQ", "Come and play", "https://zq.test/play");
		ZQApiClient.getInstance().invite(test, CallbackManager.Factory.create(), "https://zq.test/app", "https://zq.test/icon.png");
		// Both flows report by log messages under the sdkdebug tag.
		runUntil(() -> logged("fb share success") && logged("invite onSuccess"));
	}

	private static boolean logged(String start) {
		// Any message under the tag that starts with the given text counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdkdebug")) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
