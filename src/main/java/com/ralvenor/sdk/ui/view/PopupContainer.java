/*
 * A fixed-size, non-focusable popup holding a drop-down ListView, with its layout chosen from the
 * screen orientation at construction. Callers fill the list by attaching an adapter to the view
 * returned by getDropDown(). Layouts and ids are resolved by resource name through FileUtil.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvenor.sdk.utils.FileUtil;

public class PopupContainer extends PopupWindow {

	private ListView dropDown;
	private TextView tvPrompt;
	private Context context;

	public PopupContainer(Context context, View contentView, int width, int height) {
		// Even when a content view is passed in, initView later replaces it with the inflated
		// layout.
		super(contentView, width, height);
		this.context = context;
		initView(context);
	}

	public PopupContainer(Context context, int width, int height) {
		super(width, height);
		this.context = context;
		initView(context);
	}

	/**
	 * Returns the list found in the inflated layout; null if that layout has no view with id
	 * list_drop.
	 */
	public ListView getDropDown() {
		return dropDown;
	}

	private void initView(Context context) {
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = null;

		// Orientation is read once here, so rotating after construction does not switch layouts.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_popup_container_portrait"), null);
		} else {
			view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_popup_container"), null);
		}

		dropDown = (ListView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "list_drop"));
		tvPrompt = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_prompt"));



		setContentView(view);
	}

	public void setAmount(int count) {

	}

}
