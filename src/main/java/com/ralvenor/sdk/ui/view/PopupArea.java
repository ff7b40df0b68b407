/*
 * A fixed-size popup offering five dialing-code options, each of which writes its code into a
 * TextView supplied by the caller and then closes the popup. The constructor sets the window size
 * and then builds the content, so the popup is usable as soon as it is constructed. The layout and
 * each option's view id are looked up by resource name at runtime through FileUtil. The layout
 * named tz_popup_area must therefore contain TextViews with ids tv_one through tv_five.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvenor.sdk.utils.FileUtil;

public class PopupArea extends PopupWindow {

	private TextView textView;

	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView tv_four;
	private TextView tv_five;

	public PopupArea(Context context, TextView textView, int screenWidth, int popupHeight) {
		super(screenWidth, popupHeight);
		// The target field is kept so the click handlers below can write the chosen code into it.
		this.textView = textView;
		initView(context);
	}

	private void initView(Context context) {
		// With focus and outside touch both off, the popup does not take input focus and outside
		// taps are not handled as dismissal, so it is expected to close through an option click or
		// an explicit dismiss().
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Inflated with a null parent, so the window size given to the constructor, not the layout
		// root's params, sets the popup size.
		View view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_popup_area"), null);

		tv_one = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_one"));
		tv_two = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_two"));
		tv_three = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_three"));
		tv_four = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_four"));
		tv_five = (TextView) view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_five"));
		// Each option writes its dialing code into the target field and closes the popup
		tv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("+852");
				PopupArea.this.dismiss();
			}
		});
		tv_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("+853");
				PopupArea.this.dismiss();
			}
		});
		tv_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("+886");
				PopupArea.this.dismiss();
			}
		});
		tv_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("+65");
				PopupArea.this.dismiss();
			}
		});
		tv_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("+60");
				PopupArea.this.dismiss();
			}
		});
		// The content view is attached only after every option has its listener.
		setContentView(view);
	}

}
