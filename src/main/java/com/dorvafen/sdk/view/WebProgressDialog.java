/*
 * Provides a centered loading dialog with an animated image and an optional message, built through
 * createDialog. createDialog stores the newest instance in a static field and fills the static
 * resource and pkgName. onWindowFocusChanged and setMessage then act on that static instance, so
 * they always affect the dialog most recently created.
 */
package com.dorvafen.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class WebProgressDialog extends Dialog {

	/**
	 * Holds only the last dialog made by createDialog; instances built directly with a constructor
	 * leave it unchanged.
	 */
	private static WebProgressDialog webProgressDialog = null;

	public static WebProgressDialog createDialog(Context context) {
		resource = context.getResources();
		pkgName = context.getPackageName();
		webProgressDialog = new WebProgressDialog(context, resource.getIdentifier("CustomProgressDialog", "style", pkgName));
		webProgressDialog.setContentView(resource.getIdentifier("webprogressdialog", "layout", pkgName));
		WindowManager.LayoutParams layoutParams = webProgressDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		return webProgressDialog;
	}

	public WebProgressDialog(Context context) {
		super(context);
		resource = context.getResources();
		pkgName = context.getPackageName();
	}

	public WebProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static Resources resource;

	public static String pkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Null until createDialog has run at least once.
		if (webProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) webProgressDialog.findViewById(resource.getIdentifier("loadingImageView", "id", pkgName));
		// The loadingImageView background must be an AnimationDrawable, or this cast throws.
		// Starting it here, on a focus change, runs it once the window is shown.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * The title is ignored, and the shared instance is returned for chaining.
	 */
	public WebProgressDialog setTitile(String strTitle) {
		return webProgressDialog;
	}

	public WebProgressDialog setMessage(String strMessage) {
		// If the id_tv_loadingmsg view is missing, the message is skipped rather than failing.
		TextView tvMsg = (TextView) webProgressDialog.findViewById(resource.getIdentifier("id_tv_loadingmsg", "id", pkgName));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return webProgressDialog;
	}
}
