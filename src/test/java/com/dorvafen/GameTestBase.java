package com.dorvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.R;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.stubs.DorvaFenServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What a game does around the SDK: the app, its callbacks' answers, the host's part (starting what the SDK asked for). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected Application app;
	protected Activity game;
	protected final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

	@Before
	public void startServer() throws Exception {
		DorvaFenServer.start();
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Android makes a manifest receiver anew for each broadcast; Robolectric makes it once, before the test
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof MsgReceiver) {
				app.unregisterReceiver(w.getBroadcastReceiver());
			}
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new MsgReceiver().onReceive(context, intent);
			}
		}, new IntentFilter(MsgReceiver.MSG_ACTION));
	}

	/** The game's Init, and the host's part. */
	protected void init() throws InterruptedException {
		PollingService.orderId = null;
		DorvaFen.Init(game, "1001");
		runPollingService();
	}

	/** The host's part of Init: it runs the PollingService that Init started, until it has an order id. */
	protected void runPollingService() throws InterruptedException {
		Robolectric.buildService(PollingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		until(() -> PollingService.orderId != null);
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not done in 10 s");
	}

	/** The next answer a game callback received. */
	protected String next() throws InterruptedException {
		return next(answers);
	}

	protected static String next(BlockingQueue<String> received) throws InterruptedException {
		String[] answer = new String[1];
		until(() -> (answer[0] = received.poll()) != null);
		return answer[0];
	}

	/** Init, then startLogin with no saved account: the login page. */
	protected LoginActivity loginPage() throws InterruptedException {
		init();
		DorvaFen.startLogin(game, answers::add);
		return started(LoginActivity.class);
	}

	/** Builds the activity the SDK asked Android to start. */
	protected <T extends Activity> T started(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.web_view);
	}

	/** Plays the page: calls the bridge object the activity registered under "Dorvafen". */
	protected static void page(Activity activity, String method, String... args) throws Exception {
		Object bridge = shadowOf(webView(activity)).getJavascriptInterface("Dorvafen");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}
}
