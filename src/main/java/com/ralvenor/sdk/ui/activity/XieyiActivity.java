/*
 * Shows the page at the "url" launch argument in a WebView, with a back icon that finishes the
 * screen. initParam reads the URL and turns off the steep status bar, and initView binds the views
 * and loads the page.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class XieyiActivity extends BaseActivity {

    private ImageView iv_back;

    private WebView webview;

    private String url;

    @Override
    public void initParam(Bundle arguments) {
        setSteepStatusBar(false);
        // arguments is dereferenced without a null check; if "url" is absent, url stays null when
        // initView loads it.
        if (arguments.containsKey("url")) {
            url = arguments.getString("url");
        }
    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_activity_xieyi");
    }

    @Override
    public void setListener() {
        // iv_back is assigned in initView, so this listener depends on initView having run first.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView(View view) {
        webview = (WebView) findViewById(getResId("id", "webview"));
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        webview.getSettings().setAllowContentAccess(true);
        // Only content access is enabled on this WebView; no client or other settings are applied
        // before loading.
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
