/*
 * Covers the SDK's smaller helpers under Robolectric: ad statistics logging, the page bridge's
 * toast, progress and close calls, the login screen's buttons, child windows opened by a page,
 * background tasks, the progress dialog, the select popup, service and network checks, and the
 * cookie login. Pages are played through GameTestBase: loginPage runs Init and opens a fresh login
 * activity, page calls a bridge method by name, and until idles the main looper between polls.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvafen.backend.PollingService;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.R;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.sdk.view.SelectPopupWindow;
import com.dorvafen.sdk.view.WebProgressDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HelpersTest extends GameTestBase {
	@Test
	public void adStatisticsCallsFacebookAndAppsFlyer() {
		DorvaFen.parameterAdStatistic(game, "fb-1", "af-secret", answers::add);
		// poll rather than next, because the answer must already be there when
		// parameterAdStatistic returns; it joins the Facebook id and the AppsFlyer key with a bar.
		assertEquals("fb-1|af-secret", answers.poll());
		// The log entries under each tag record the calls made, in order: activateApp first, then
		// the activate-app event.
		assertEquals("activateApp fb-1", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
		assertEquals("logEvent fb-1 fb_mobile_activate_app", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
		assertEquals("sendTracking af-secret USD", ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg);
	}

	@Test
	public void pageHelpersToastProgressAndClose() throws Exception {
		LoginActivity login = loginPage();
		page(login, "toast", "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		page(login, "showProgressDialog");
		// The dialog may be shown later on the main thread, so until idles the looper until it is
		// showing.
		until(() -> ShadowDialog.getLatestDialog().isShowing());
		page(login, "hideProgressDialog");
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Calls the web view client's error callback directly, as a failed load of the login URL
		// would, with -2 and "offline".
		shadowOf(webView(login)).getWebViewClient().onReceivedError(webView(login), -2, "offline", Config.loginUrl);
		assertEquals("同步失败，请重试...", ShadowToast.getTextOfLatestToast());
		page(login, "onClose");
		assertTrue(login.isFinishing());
	}

	/** The login screen's button bar: 0 is function_goBack, 1 is login_close. */
	private static View button(Activity screen, int index) {
		// The button bar is the first child of the layout that holds the web view.
		return ((ViewGroup) ((ViewGroup) webView(screen).getParent()).getChildAt(0)).getChildAt(index);
	}

	/** A page opens a window: the chrome client's onCreateWindow, with the message that carries its web view. */
	private static Message openWindow(WebView web) {
		// The transport rides in the message's obj; onCreateWindow is expected to fill in the new
		// window's web view there.
		Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
		shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, opened);
		return opened;
	}

	@Test
	public void loginScreenButtons() throws Exception {
		LoginActivity login = loginPage();
		button(login, 1).performClick(); // login_close
		assertTrue(login.isFinishing());

		LoginActivity loading = loginPage();
		page(loading, "showProgressDialog");
		until(() -> ShadowDialog.getLatestDialog().isShowing());
		// Closing while the progress dialog shows must also hide the dialog, not only finish the
		// activity.
		button(loading, 1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(loading.isFinishing());

		LoginActivity again = loginPage();
		button(again, 0).performClick(); // function_goBack
		assertTrue(again.isFinishing());

		LoginActivity windowed = loginPage();
		WebView web = webView(windowed);
		// The opened window becomes the web view's first child, and that window's first child is
		// its close button.
		openWindow(web);
		((ViewGroup) web.getChildAt(0)).getChildAt(0).performClick(); // LoginActivity's event_close
		assertTrue(windowed.isFinishing());
	}

	@Test
	public void aTaskWithoutADoerEndsAfterItsRun() throws Exception {
		// Only a runner is given, no doer, so there is no result callback; get waits at most 10 s
		// for the run to end.
		AsynDeal task = new AsynDeal(game, () -> "done");
		task.execute();
		task.get(10, TimeUnit.SECONDS);
		// Idling the main looper lets the task's end steps run, which must leave its dialog
		// hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPageWindowOpensInTheLoginViewAndItsCloseRemovesIt() throws Exception {
		init();
		// The pay-over page is a PayActivity, which must handle a page's new window the same way
		// as the login screen.
		DorvaFen.threepartPayover(game);
		PayActivity pay = started(PayActivity.class);
		WebView web = webView(pay);
		Message opened = openWindow(web);
		View window = web.getChildAt(0);
		WebView inner = (WebView) window.findViewById(R.id.web_view);
		// The inner web view is the one handed back through the transport.
		assertEquals(inner, ((WebView.WebViewTransport) opened.obj).getWebView());
		((ViewGroup) window).getChildAt(0).performClick(); // event_close
		// Close removes the window from the outer web view and also hides it.
		assertEquals(0, web.getChildCount());
		assertEquals(View.GONE, window.getVisibility());
	}

	@Test
	public void progressDialogShowsItsMessageAndAnimatesOnFocus() {
		WebProgressDialog dialog = WebProgressDialog.createDialog(game);
		dialog.show();
		dialog.setMessage("Loading");
		assertEquals("Loading", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		// The loading animation is expected to run once the dialog gains window focus.
		dialog.onWindowFocusChanged(true);
		assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.loadingImageView)).getBackground()).isRunning());
	}

	private static boolean touchUpAt(View view, int y) {
		// An ACTION_UP at x 10 and the given y, with both timestamps 0 and no meta state.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void selectPopupCancelAndTouchAboveThePanelDismiss() {
		SelectPopupWindow popup = new SelectPopupWindow(game, v -> answers.add("selected"));
		View root = game.getWindow().getDecorView();
		popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());

		popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		View menu = popup.getContentView();
		// Measures and lays out the content at 480 by 800, so the panel has a real position to
		// compare touch points against.
		menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		menu.layout(0, 0, 480, 800);
		// A touch at y 799, inside the panel near the bottom, leaves the popup open; y 10 is above
		// the panel and dismisses it.
		touchUpAt(menu, 799);
		assertTrue(popup.isShowing());
		touchUpAt(menu, 10);
		assertFalse(popup.isShowing());

		Button item = new Button(game);
		// function_selected puts the popup's listener on the given view, so a click on it reaches
		// the listener passed to the constructor.
		popup.function_selected(item);
		item.performClick();
		assertEquals("selected", answers.poll());
	}

	@Test
	public void serviceAndNetworkChecks() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PollingService.class);
		// The activity manager reports one running service, so isServiceRunning must match it by
		// class name and reject any other name.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		assertTrue(ServiceUtil.isServiceRunning(app, PollingService.class.getName()));
		assertFalse(ServiceUtil.isServiceRunning(app, "com.dorvafen.backend.Other"));

		assertTrue(PollingService.isNetworkAvailable(app));
		// With no active network info, isNetworkAvailable is expected to be false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(PollingService.isNetworkAvailable(app));
	}

	@Test
	public void loginWithCookiesKeepsTheServersCookies() {
		// Logs in at the autologin endpoint with form pairs; the cookies the server sends are kept
		// in the static NetUtils.cookies, the first named uid.
		String body = NetUtils.login(Config.autoLoginUrl, List.of(new BasicNameValuePair("account", "cookie-eve"),
				new BasicNameValuePair("password", "pw"), new BasicNameValuePair("appid", "1001")));
		assertTrue(body, body.contains("\"code\":\"0\""));
		assertEquals("uid", NetUtils.cookies.get(0).getName());
	}
}
