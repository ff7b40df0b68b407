/*
 * Shows a web page whose address comes from the start bundle, with caching disabled, JavaScript
 * and DOM storage on, and the page scaled to fit. The back icon either returns to the previous
 * screen through MiddleManager or tears down the WebView and finishes the activity, chosen by the
 * "enter" flag from the bundle.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

public class XieYiView extends BaseView {

	private WebView webview;
	/**
	 * True unless the bundle sets "enter"; true sends back through MiddleManager, false destroys
	 * the page and finishes the activity.
	 */
	private boolean enter = true;
	private ImageView iv_back;

	public XieYiView(Context context) {
		super(context);
	}

	public XieYiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XieYiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void bindView() {
		showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_xieyi_web"), this);
		webview = (WebView) findViewById(getResId("id", "webview"));
		iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
		WebSettings webSettings = webview.getSettings();
		// Each load skips the cache and fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		//允许webview访问content资源
		webSettings.setAllowContentAccess(true);
		webSettings.setDatabaseEnabled(true);//存储系统、自定义的数据库


		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// Together these lay the page out at its own viewport width and zoom it out to fit the
		// screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);//允许js解析

	}

	@Override
	protected void init(Context context) {

	}

	@Override
	public void setFind() {
		
	}

	@Override
	public void setListener() {
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// MiddleManager.goBack calls onStop on this screen when it removes it, so the
				// WebView is destroyed on that path too.
				if (enter){
					MiddleManager.getInstance().goBack();
				}else{
					onStop();
					activity.finish();
				}
			}
		});
	}

	@Override
	public void onStart() {
		// onStop destroyed the WebView and hid back, so a screen started again is built anew.
		if (webview == null) {
			removeAllViews();
			bindView();
			setListener();
		}
		// Without a "url" key nothing is loaded and a rebuilt WebView stays blank.
		if (bundle.containsKey("url")) {
			String url = bundle.getString("url");
			webview.loadUrl(url);
		}
		if (bundle.containsKey("enter")) {
			enter = bundle.getBoolean("enter");
		}
	}

	@Override
	public void onStop() {
		if (webview != null) {
			// The WebView is detached before destroy; the field is then nulled, so a second onStop
			// skips this block and the next onStart builds the screen again.
			ViewParent parent = webview.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webview);
			}
			webview.destroy();
			webview = null;
		}

		if (iv_back != null) {
			iv_back.setVisibility(View.GONE);
		}
	}
}
