/*
 * Builds a full-width popup from the mf_popselected layout over a translucent dark backdrop. Its
 * cancel button dismisses it, and a touch released above the pop_layout view also dismisses it.
 * The click listener passed to the constructor is only stored; it is attached to a view when
 * function_selected is called with that view.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

@SuppressLint("ViewConstructor")
public class SelectPopupWindow extends PopupWindow {

	private Button btn_cancel;
	private View mMenuView;
	private View.OnClickListener itemsOnClick;

	private Resources resource;

	private String pkgName;

	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		resource = context.getResources();
		pkgName = context.getPackageName();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(resource.getIdentifier("mf_popselected", "layout", pkgName), null);
		this.itemsOnClick = itemsOnClick;
		btn_cancel = (Button) mMenuView.findViewById(resource.getIdentifier("btn_cancel", "id", pkgName));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(resource.getIdentifier("PopupAnimation", "style", pkgName));
		// 0xb0000000 is ARGB, so the backdrop is black at alpha 0xb0, which is 176 of 255.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the popup's content area
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout, in mMenuView coordinates, is the boundary. With a
				// top of 300, a release at y=100 dismisses the popup and one at y=350 does not.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(resource.getIdentifier("pop_layout", "id", pkgName)).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * Attach the stored listener to each option view that should route its clicks back to the
	 * caller.
	 */
	public void function_selected(View view) {
    	view.setOnClickListener(itemsOnClick);
    }

}
