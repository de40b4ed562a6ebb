/*
 * A WebView base activity that finds its view through the generated R.id.web_view and opens new
 * windows as plain WebViews added inside the main one. A subclass sets layout_id before onCreate.
 * initView then configures the WebView, and page progress shows or dismisses a progress dialog.
 * JavaScript calls can also show or hide that dialog through a Handler bound to the main thread.
 * The back key is swallowed, and function_goBack leads to onBackPressed.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorvafen.sdk.R;

/**
 * 单webview activity 基类
 * 
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public abstract class CopyOfBaseWebActivity extends Activity {

	private WebView mWebView = null;
	private WebProgressDialog mProgressBar = null;
	// Read by setContentView in onCreate, so the subclass must set it before super.onCreate.
	public int layout_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		initView();
	}

	public void initView() {

		mProgressBar = WebProgressDialog.createDialog(this);

		// Resolved when the code is compiled, so the chosen layout must contain a view with this
		// id.
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setInitialScale(100);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WrapWebClient());
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLightTouchEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		/* H5 api */
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 8M
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public class WrapWebClient extends WebViewClient {
		// 加载完成时调用
		@Override
		public void onPageFinished(WebView view, String url) {
			mWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}
	}

	// webChromeClient
	public class WebChromeClient extends android.webkit.WebChromeClient {
		/**
		 * Holds only the most recent popup, since each onCreateWindow call overwrites it.
		 */
		public WebView newWebView = null;

		@Override
		public void onCloseWindow(WebView window) {
			// Hides and detaches whichever popup the field currently holds.
			if (newWebView != null) {
				newWebView.setVisibility(View.GONE);
				mWebView.removeView(newWebView);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {

			// Creates the popup with the opener's context and adds it with default layout params.
			// Passing it through the transport and sending resultMsg completes the window, and
			// true reports that it was created.
			newWebView = new WebView(view.getContext());

			view.addView(newWebView);
			newWebView.getSettings().setJavaScriptEnabled(true);

			newWebView.setWebViewClient(new WebViewClient());

			newWebView.setWebChromeClient(this);

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

			transport.setWebView(newWebView);

			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// A value of 100 means the load finished. Lower values show the dialog only if it is
			// not already showing.
			if (newProgress == 100) {
				mProgressBar.dismiss();
			} else {
				if (!mProgressBar.isShowing()) {
					mProgressBar.show();
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	// Bound to the thread that constructs the activity, so messages sent from the bridge thread
	// are handled there.
	private Handler progressHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 隐藏进度
				mProgressBar.dismiss();
				break;
			case 1:// 显示进度
				mProgressBar.show();
				break;
			}
		}

	};

	/**
	 * js交互示例
	 * 
	 */
	public class BaseJsObject {
		@JavascriptInterface
		public void toast(String msg) {
			Toast.makeText(CopyOfBaseWebActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
			Log.e("Toast.makeText(CopyOfBaseWebActivity.this, msg,", msg);
		}

		@JavascriptInterface
		public void showProgressDialog() {
			// isShowing is checked on the bridge thread before posting, while hide posts
			// unconditionally.
			if (!mProgressBar.isShowing()) {
				progressHander.sendEmptyMessage(1);
			}
		}

		@JavascriptInterface
		public void hideProgressDialog() {
			progressHander.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void onClose() {
			// Finishes the activity without dismissing the progress dialog first.
			CopyOfBaseWebActivity.this.finish();
			Log.e("CopyOfBaseWebActivity onclose", "onclose");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event returns false, so the key never reaches the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void function_goBack(View view) {
		this.onBackPressed();
	}

	public void addJavascript(Object object, String name) {

		mWebView.addJavascriptInterface(object, name);
	}

}
