/*
 * Covers Init and each way a player gets logged in or out: Init's saved settings and polling
 * service, the login page's bridge calls (login, wrong code, register, Facebook, try play),
 * automatic login with a saved account, and logout. Each test reads the SDK's "info" shared
 * preferences to see what was saved and the toasts to see what the player was shown. Game callback
 * answers arrive in answers and are read with next, which waits up to 10 s.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.R;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.LoginActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends GameTestBase {
	/**
	 * The page's login JSON: code 0 and a data object with uid and token, which the game's answer
	 * carries as top-level fields.
	 */
	private static final String PAGE_LOGIN = "{\"code\":\"0\",\"data\":{\"uid\":\"42\",\"token\":\"t42\"}}";

	private SharedPreferences info() {
		return app.getSharedPreferences("info", 0);
	}

	private static String welcomeText() {
		// The welcome toast has its own view; its tx_welcome_uid text is "Welcome " followed by
		// the uid.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_welcome_uid)).getText().toString();
	}

	@Test
	public void initSavesSettingsAndStartsPollingService() throws Exception {
		// Cleared first, so the wait below sees the value set during this test.
		PollingService.randomString = null;
		init();
		assertEquals("1001", info().getString("appid", null));
		assertEquals(Config.loginUrl, info().getString("loginUrl", null));
		until(() -> PollingService.randomString != null);
		// The random string is eight lowercase letters or digits.
		assertTrue(PollingService.randomString.matches("[a-z0-9]{8}"));
		assertEquals("en", PollingService.currentLanguage);
	}

	@Test
	public void loginOnThePageSavesTheAccountAndTellsTheGame() throws Exception {
		LoginActivity login = loginPage();
		// Arguments are the page's JSON, the account and the password.
		page(login, "onLoginSuccess", PAGE_LOGIN, "ann", "secret");
		JSONObject got = new JSONObject(next());
		assertEquals("42", got.getString("uid"));
		assertEquals("t42", got.getString("token"));
		assertEquals("0", got.getString("code"));
		assertEquals("ann", info().getString("account", null));
		assertTrue(login.isFinishing());
		assertEquals("Welcome 42", welcomeText());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast the login sent is addressed to this app's own package.
		assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void aWrongCodeOnThePageShowsTheWrongPasswordToast() throws Exception {
		// A non-zero code still reaches the game, but shows the wrong-password toast and saves no
		// account.
		page(loginPage(), "onLoginSuccess", "{\"code\":\"3\",\"data\":{\"uid\":\"\",\"token\":\"\"}}", "ann", "bad");
		assertEquals("3", new JSONObject(next()).getString("code"));
		assertEquals("账号或密码不正确", ShadowToast.getTextOfLatestToast()); // and no welcome after it
		assertEquals("", info().getString("account", ""));
	}

	@Test
	public void registerOnThePageLogsInAtTheServer() throws Exception {
		// Registering logs in at the server, so the uid is a server-issued number and its token is
		// saved.
		page(loginPage(), "onRegisterSuccess", "{}", "reg-bob", "pw");
		JSONObject got = new JSONObject(next());
		assertEquals("0", got.getString("code"));
		assertTrue(got.getString("uid").matches("\\d+"));
		assertEquals(got.getString("token"), info().getString("token", null));
		assertEquals("reg-bob", info().getString("account", null));
	}

	@Test
	public void facebookLoginOnThePage() throws Exception {
		// Facebook login passes one JSON that carries the account and password along with the
		// result.
		page(loginPage(), "onFacebookLogin", "{\"account\":\"fb-1\",\"password\":\"x\",\"code\":\"0\",\"data\":{\"uid\":\"7\",\"token\":\"t7\"}}");
		assertEquals("7", new JSONObject(next()).getString("uid"));
		assertEquals("fb-1", info().getString("account", null));
	}

	@Test
	public void tryPlaySavesUidAndHandsTheJsonOn() throws Exception {
		String json = "{\"code\":\"0\",\"data\":{\"uid\":\"9\",\"token\":\"t9\"}}";
		// Try play hands the game the page's JSON unchanged and saves its uid and token.
		page(loginPage(), "onTryPlay", json);
		assertEquals(json, next());
		assertEquals("9", info().getString("uid", null));
		assertEquals("t9", info().getString("token", null));
	}

	@Test
	public void startLoginWithASavedAccountLogsInAutomatically() throws Exception {
		init();
		// Saved after Init, so startLogin finds the account and logs in at the server instead of
		// opening the login page.
		info().edit().putString("account", "auto-carol").putString("password", "pw").commit();
		DorvaFen.startLogin(game, answers::add);
		JSONObject got = new JSONObject(next());
		assertEquals("0", got.getString("code"));
		assertEquals(got.getString("uid"), info().getString("uid", null));
		assertEquals(got.getString("token"), info().getString("token", null));
		assertEquals("Welcome " + got.getString("uid"), welcomeText());

		// A failed automatic login answers code 1 and shows no toast, so the toast count before
		// and after must match.
		int toasts = ShadowToast.shownToastCount();
		info().edit().putString("password", "wrong").commit();
		DorvaFen.autoLogin(game, answers::add);
		assertEquals("1", new JSONObject(next()).getString("code"));
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Pointing autoLoginUrl at port 1 makes the request fail to connect; the test only needs
		// the progress dialog closed afterwards.
		info().edit().putString("autoLoginUrl", "http://127.0.0.1:1/autologin").commit();
		DorvaFen.autoLogin(game, answers::add);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logoutClearsTheAccount() {
		info().edit().putString("account", "ann").putString("password", "pw").putString("uid", "42").commit();
		// Logout calls back at once and sets account and uid to empty strings rather than removing
		// them.
		DorvaFen.Logout(game, () -> answers.add("logout"));
		assertEquals("logout", answers.poll());
		assertEquals("", info().getString("account", null));
		assertEquals("", info().getString("uid", null));
	}
}
