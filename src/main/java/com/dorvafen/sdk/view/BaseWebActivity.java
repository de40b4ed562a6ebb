/*
 * A base activity that shows one WebView page from a layout the subclass chooses, finding its
 * views by resource name at run time. A subclass sets layout_id before onCreate, then calls
 * addJavascript and loadUrl. onCreate configures the WebView and a progress dialog that follows
 * page load progress. A page that opens a new window gets a view inflated from the "mf_login"
 * layout, laid over the main WebView; onCloseWindow or event_close hides and detaches it. The back
 * key is swallowed, and JavaScript bridge calls show or hide the dialog through a Handler.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 单webview activity 基类
 * 
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public abstract class BaseWebActivity extends Activity {
    // Set to this activity in onCreate and used for the load-error toast.
    Context context;
	private WebView mWebView = null;
	// Protected so subclasses such as LoginActivity can dismiss it before they finish.
	protected WebProgressDialog mProgressBar = null;
	// Must be set by the subclass before super.onCreate runs, because onCreate passes it to
	// setContentView.
	public int layout_id;
	
	private Resources resource ;
	
	private String pkgName ;

	// The overlay made by the latest onCreateWindow call, shared with onCloseWindow and
	// event_close, which hide it and remove it from the main WebView.
	View newView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// resource and pkgName are read before initView, which needs them to look up "web_view" by
		// name.
		resource = getResources();
		pkgName = getPackageName();
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		initView();
	}

	public void initView() {

		mProgressBar = WebProgressDialog.createDialog(this);

		// getIdentifier returns 0 when the package has no "web_view" id; findViewById then returns
		// null and the next line throws.
		int id = resource
		.getIdentifier("web_view", "id", pkgName);

		mWebView = (WebView) findViewById(id);
		mWebView.setInitialScale(100);
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WrapWebClient());
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLightTouchEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		/* H5 api */
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 8M
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();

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
			// Clears any network-image block once a page has finished, so later images on the page
			// load.
			mWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);

			Toast.makeText(context, "同步失败，请重试...", Toast.LENGTH_SHORT).show();
		}
	}

	// webChromeClient
	public class WebChromeClient extends android.webkit.WebChromeClient {
		public WebView newWebView = null;

		@Override
		public void onCloseWindow(WebView window) {
			if(newView!=null){
				newView.setVisibility(View.GONE);
				mWebView.removeView(newView);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {

			// Inflates the "mf_login" layout, takes its own "web_view", adds the layout full size
			// inside the opener, then hands that inner WebView back through the WebViewTransport.
			// Sending resultMsg completes the new window, and returning true tells WebView that
			// one was created. Reusing this client means the popup's progress and its own popups
			// go through these same handlers.
			int login_id = resource.getIdentifier("mf_login", "layout", pkgName);
			newView = View.inflate(BaseWebActivity.this, login_id, null);
			int web_view_id = resource.getIdentifier("web_view", "id", pkgName); 
			newWebView = (WebView) newView
					.findViewById(web_view_id);

			android.widget.LinearLayout.LayoutParams params=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.MATCH_PARENT); 
			view.addView(newView, params);
			Log.e("login view", "login view");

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
			// Only a finished load reports 100. Any lower value shows the dialog, and the
			// isShowing check keeps repeated progress events from showing it again.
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

	public class MyHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 hides the dialog and 1 shows it. Other values are ignored.
			switch (msg.what) {
			case 0:// 隐藏进度
				mProgressBar.dismiss();
				break;
			case 1:// 显示进度
				mProgressBar.show();
				break;
			}
		}

	}

	// Built during construction on the main thread, so bridge methods, which WebView calls on its
	// own thread, reach the dialog on the main thread through this handler.
	private Handler progressHander = new MyHander();

	/**
	 * js交互示例
	 * 
	 */
	public class BaseJsObject {
		@JavascriptInterface
		public void toast(String msg) {
			Toast.makeText(BaseWebActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
			Log.e("Toast.makeText(BaseWebActivity.this, msg", msg);
		}

		@JavascriptInterface
		public void showProgressDialog() {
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
			if (mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			BaseWebActivity.this.finish();
			Log.e("baseWebActicity onclose", "onclose");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false for both press and release of the back key, so the activity never handles
		// it; function_goBack is the path to onBackPressed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void function_goBack(View view) {
		this.onBackPressed();
	}

	// WebView applies an added interface from the next page load, so LoginActivity calls this
	// before loadUrl.
	public void addJavascript(Object object, String name) {

		mWebView.addJavascriptInterface(object, name);
	}

	// Closes only the popup overlay and leaves the activity open; login_close finishes the whole
	// activity.
	public void event_close(View v) {
		if(newView!=null){
			newView.setVisibility(View.GONE);
			mWebView.removeView(newView);
		}
	}

	public void login_close(View v) {
		if (mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		finish();
	}
}
