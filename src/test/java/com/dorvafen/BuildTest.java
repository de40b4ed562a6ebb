/*
 * Checks that startLogin with no saved account opens the login activity, whose web view loads the
 * login URL with appid 1001 and an empty account and registers the Dorvafen bridge.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.LoginActivity;

import org.junit.Test;

public class BuildTest extends GameTestBase {
	@Test
	public void startLoginWithoutAccountOpensTheLoginPage() {
		DorvaFen.Init(game, "1001");
		DorvaFen.startLogin(game, answers::add);
		LoginActivity login = started(LoginActivity.class);
		String url = shadowOf(webView(login)).getLastLoadedUrl();
		// The account parameter is empty because nothing was saved in the info preferences.
		assertTrue(url, url.startsWith(Config.loginUrl + "?appid=1001&account=&"));
		assertNotNull(shadowOf(webView(login)).getJavascriptInterface("Dorvafen"));
	}
}
