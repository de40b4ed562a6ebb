package com.dorvafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorvafen.GameTestBase;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs the example game under Robolectric against the server stand-in (started by GameTestBase). It plays
 * only the host's part: it builds what the SDK asked Android to start, and plays the web pages through
 * the Dorvafen bridge.
 */
public class ExampleRun extends GameTestBase {
	private GameActivity game;

	private String received() throws InterruptedException {
		return next(game.received);
	}

	private static void host(String what) {
		System.out.println("host: " + what);
	}

	@Test
	public void play() throws Exception {
		PollingService.orderId = null;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		received();
		host("runs the PollingService that Init started");
		runPollingService();

		game.login();
		LoginActivity login = started(LoginActivity.class);
		host("the login page registers player-1");
		page(login, "onRegisterSuccess", "{}", "player-1", "secret");
		received();

		game.buy("gold.100", "100 Gold", "0.99");
		PayActivity pay = started(PayActivity.class);
		host("the pay page charges platform coins for order " + BridgeCode.payMap.get("orderId"));
		page(pay, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\""
				+ BridgeCode.payMap.get("orderId") + "\"}}");
		received();
		host("the pay page chooses Alipay");
		page(pay, "onCallThreeParty", "alipay");
		received();

		game.payOver();
		WebView payOver = webView(started(PayActivity.class));
		host("pay-over page loads " + shadowOf(payOver).getLastLoadedUrl());

		game.logout();
		received();
	}
}
