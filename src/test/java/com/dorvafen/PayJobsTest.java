/*
 * Covers the pay flow: startPay opening the pay page with its URL fields, the platform-coin
 * answer, Google Play billing paid and unpaid with its server check and a repeated order, Alipay
 * paid and unpaid, the pay-over page and the close button. The static flags IabHelper.sells and
 * PayTask.paid choose whether billing and Alipay succeed; unpaid resets them after every test so
 * one test's choice never carries into the next.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PayJobsTest extends GameTestBase {
	/**
	 * The pay-over page URL with devicetype 0; the third-party pay tests expect the pay page to
	 * end up here.
	 */
	private static final String PAYOVER = Config.threepart_payover_url + "?devicetype=0";

	@After
	public void unpaid() {
		IabHelper.sells = false;
		PayTask.paid = false;
	}

	private PayActivity payPage() throws InterruptedException {
		init();
		// A saved login gives the pay page an account, uid and token to send; the password must
		// never appear in the pay URL or pay info.
		app.getSharedPreferences("info", 0).edit().putString("account", "ann").putString("password", "secret-pw")
				.putString("uid", "42").putString("token", "t42").commit();
		// The product name and extInfo hold &, = and a non-ASCII character, so the URL test also
		// checks they are encoded and decode back unchanged.
		DorvaFen.startPay(game, "sku.gold", "Gold & Gems 金", "1.50", "a=1&b=2", answers::add);
		return started(PayActivity.class);
	}

	private static String lastUrl(PayActivity pay) {
		return shadowOf(webView(pay)).getLastLoadedUrl();
	}

	@Test
	public void startPayOpensThePayPageWithEveryPayFieldButThePassword() throws Exception {
		String url = lastUrl(payPage());
		assertTrue(url, url.startsWith(Config.payUrl + "?"));
		Uri uri = Uri.parse(url);
		// The exact set of query names: no password, plus orderId, language and ran, whose values
		// are not checked.
		assertEquals(new TreeSet<String>(Arrays.asList("devicetype", "appid", "account", "uid", "token", "orderId", "language",
				"ran", "dealPrice", "productId", "productNum", "productName", "extInfo")), uri.getQueryParameterNames());
		String[] fields = { "appid", "1001", "account", "ann", "uid", "42", "token", "t42", "dealPrice", "1.50", "productId",
				"sku.gold", "productNum", "1", "productName", "Gold & Gems 金", "extInfo", "a=1&b=2", "devicetype", "0" };
		for (int i = 0; i < fields.length; i += 2) {
			assertEquals(fields[i], fields[i + 1], uri.getQueryParameter(fields[i]));
		}
	}

	@Test
	public void platformCoinsPayTellsTheGameOnlyOnCodeZero() throws Exception {
		PayActivity pay = payPage();
		page(pay, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"o-9\"}}");
		JSONObject got = new JSONObject(next());
		assertEquals("0", got.getString("code"));
		assertEquals("o-9", got.getString("orderId"));
		// The answer's error message comes back under eeroMsg, here as an empty string.
		assertEquals("", got.getString("eeroMsg"));

		// A non-zero code must not reach the game: after a second of idling the queue is still
		// empty.
		page(pay, "onDorvafenPay", "{\"code\":\"5\",\"errorMsg\":\"no coins\",\"data\":{\"orderId\":\"o-10\"}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(answers.poll());
	}

	@Test
	public void googlePlayUnpaidOnlyFinishes() throws Exception {
		// With sells false the billing activity finishes without storing a google entry or
		// answering the game.
		page(payPage(), "onCallThreeParty", "google");
		BillingBridgeActivity billing = started(BillingBridgeActivity.class);
		until(billing::isFinishing);
		assertFalse(app.getSharedPreferences("backend_data", 0).contains("google"));
		assertNull(answers.poll());
	}

	@Test
	public void googlePlayPaidIsCheckedAtTheServerAndTheGameIsTold() throws Exception {
		PayActivity pay = payPage();
		// Set before the pay call so the billing flow completes a purchase.
		IabHelper.sells = true;
		page(pay, "onCallThreeParty", "google");
		BillingBridgeActivity billing = started(BillingBridgeActivity.class);
		JSONObject got = new JSONObject(next());
		assertEquals(0, got.getInt("code"));
		assertTrue(billing.isFinishing());
		// After the server check the pay page moves to the pay-over page and the stored google
		// entry is cleared.
		until(() -> PAYOVER.equals(lastUrl(pay)));
		until(() -> !app.getSharedPreferences("backend_data", 0).contains("google"));
	}

	@Test
	public void aGoogleOrderSeenBeforeIsAnsweredMinusNine() throws Exception {
		payPage();
		Map<String, String> purchase = new HashMap<String, String>();
		// A purchase handed straight to ServiceUtil.putGoogleData, without the billing activity.
		purchase.put("originalJson", "{\"orderId\":\"GPA.seen-twice\",\"purchaseState\":0}");
		purchase.put("signature", "");
		ServiceUtil.putGoogleData(game, purchase);
		assertEquals(0, new JSONObject(next()).getInt("code"));
		// The same order id again is answered -9, and the stored entry is still cleared
		// afterwards.
		ServiceUtil.putGoogleData(game, purchase);
		assertEquals(-9, new JSONObject(next()).getInt("code"));
		until(() -> !app.getSharedPreferences("backend_data", 0).contains("google"));
	}

	@Test
	public void alipayUnpaidAndPaid() throws Exception {
		PayActivity pay = payPage();
		// Unpaid Alipay answers -1 with the current order id and still moves to the pay-over page.
		page(pay, "onCallThreeParty", "alipay");
		JSONObject got = new JSONObject(next());
		assertEquals(-1, got.getInt("code"));
		assertEquals(BridgeCode.payMap.get("orderId"), got.getString("orderId"));
		until(() -> PAYOVER.equals(lastUrl(pay)));
		// The pay info handed to PayTask is read back from its log; it must carry the fee and an
		// empty sign with RSA sign type, and never the saved password.
		String payInfo = ShadowLog.getLogsForTag("PayTask").get(0).msg;
		assertTrue(payInfo, payInfo.contains("&total_fee=\"9.00\"&"));
		assertTrue(payInfo, payInfo.contains("&sign=\"\"&sign_type=\"RSA\""));
		assertFalse(payInfo, payInfo.contains("secret-pw"));

		PayTask.paid = true;
		page(pay, "onCallThreeParty", "alipay");
		assertEquals(0, new JSONObject(next()).getInt("code"));
	}

	@Test
	public void threepartPayoverOpensThePayOverPage() {
		DorvaFen.Init(game, "1001");
		DorvaFen.threepartPayover(game);
		// Init alone, without a login, is enough for the pay-over URL.
		assertEquals(PAYOVER, lastUrl(started(PayActivity.class)));
	}

	@Test
	public void payCloseButtonClosesThePayPage() throws Exception {
		// The close button is the first child of the web view's parent.
		PayActivity pay = payPage();
		((ViewGroup) webView(pay).getParent()).getChildAt(0).performClick();
		assertTrue(pay.isFinishing());
	}
}
