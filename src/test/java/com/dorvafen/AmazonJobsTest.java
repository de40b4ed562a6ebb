/*
 * Tests the Amazon pay path under Robolectric. Each test starts from a logged-in player on the pay
 * page for sku.amazon; AmazonPay must then ask the purchasing service for the user, the past
 * purchases, the product and the purchase in that order. AmazonVerify must check a receipt at the
 * test server (DorvaFenServer) and pass its answer to the game, either the pay result JSON or the
 * server's error code. The last test parses a receipt in AmazonPurchase and checks the MD5 hex
 * digest.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvafen.backend.AmazonPurchase;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.stubs.DorvaFenServer;
import com.dorvafen.threepart.AmazonPay;
import com.dorvafen.threepart.AmazonVerify;
import com.dorvafen.threepart.MySku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AmazonJobsTest extends GameTestBase {
	/** A logged-in player on the pay page for sku.amazon. */
	private PayActivity payPage() throws Exception {
		// A saved account and password make startLogin log in at the server instead of opening the
		// login page, so next() takes that login's answer before pay starts.
		init();
		app.getSharedPreferences("info", 0).edit().putString("account", "amz-dan").putString("password", "pw").commit();
		DorvaFen.startLogin(game, answers::add);
		next();
		DorvaFen.startPay(game, "sku.amazon", "Gems", "2.00", "ext", answers::add);
		return started(PayActivity.class);
	}

	@Test
	public void amazonPayAsksForTheUserTheProductAndItsPurchase() throws Exception {
		PayActivity pay = payPage();
		// A bank type other than amazon must leave the purchasing service untouched.
		new AmazonPay().onCallThreeParty(pay, "google");
		assertTrue(ShadowLog.getLogsForTag("PurchasingService").isEmpty());

		new AmazonPay().onCallThreeParty(pay, "amazon");
		assertEquals("sku.amazon", MySku.instance.getSku());
		List<String> asked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PurchasingService")) {
			// Drops the last space-separated word of each log message, so only the call and its
			// arguments are compared.
			asked.add(item.msg.substring(0, item.msg.lastIndexOf(' ')));
		}
		assertEquals(List.of("getUserData", "getPurchaseUpdates false", "getProductData [sku.amazon]", "purchase sku.amazon"), asked);
	}

	@Test
	public void aKnownReceiptIsCheckedAtTheServerAndTheGameIsTold() throws Exception {
		payPage();
		// Registers a receipt at the test server under this secret, user and receipt id for
		// sku.amazon.
		DorvaFenServer.addReceipt("dev-secret", "amz-user", "receipt-1", "sku.amazon");
		AmazonVerify.verifyReceipt("dev-secret", "amz-user", "receipt-1");
		assertEquals("0", new JSONObject(next()).getString("code"));
		// the thread asks again until the server answers that the order is done
		until(() -> !AmazonVerify.threadIsRun);
		// Asking again sends the game no second answer.
		assertEquals(null, answers.poll());
	}

	@Test
	public void receiptServiceErrorsReachTheGame() throws Exception {
		payPage();
		DorvaFenServer.addReceipt("dev-secret-2", "amz-user-2", "receipt-2", "sku.amazon");
		AmazonVerify.verifyReceipt("dev-secret-2", "amz-user-2", "no-such-receipt");
		// Each wrong field gets its own server code, passed to the game as is: unknown receipt
		// 400, wrong secret 496, unknown user 497, a receipt id with slashes 404.
		assertEquals("400", next());
		AmazonVerify.verifyReceipt("wrong-secret", "amz-user-2", "receipt-2");
		assertEquals("496", next());
		AmazonVerify.verifyReceipt("dev-secret-2", "no-such-user", "receipt-2");
		assertEquals("497", next());
		AmazonVerify.verifyReceipt("dev-secret-2", "amz-user-2", "not/a/receipt");
		assertEquals("404", next());
	}

	@Test
	public void receiptParsingAndTheAccessDigest() {
		String receipt = "{\"receiptId\":\"r-9\",\"productType\":\"CONSUMABLE\",\"productId\":\"sku.x\","
				+ "\"purchaseDate\":1700000000000,\"cancelDate\":null,\"testTransaction\":true}";
		// A null cancelDate reads as 0, and the raw receipt text comes back unchanged from the
		// static getAmaOrderInfo.
		AmazonPurchase purchase = new AmazonPurchase(receipt);
		assertEquals("r-9", purchase.getreceptId());
		assertEquals("sku.x", purchase.getproductId());
		assertEquals(1700000000000L, purchase.getpuchaseDate());
		assertEquals(0L, purchase.getcancelData());
		assertTrue(purchase.getTransaction());
		assertEquals(receipt, AmazonPurchase.getAmaOrderInfo());
		// bytes below 16 keep their leading zero
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AmazonVerify.md5("abc"));
	}
}
