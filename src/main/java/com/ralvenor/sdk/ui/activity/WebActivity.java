/*
 * Base class for screens that show one page in a WebView. Subclasses supply the WebView, its
 * client and any extra view setup through the three abstract methods. doBusiness loads the URL
 * only when both intent extras are present and finishes otherwise. Back steps through the page
 * history before leaving, and onDestroy detaches and destroys the WebView.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers must set; without both, doBusiness finishes the screen.
     */
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_MODE = "param_mode";

    private WebViewClient webViewClients;
    private WebView webView;

    /**
     * Stores the client from typeClientTransfer; doBusiness calls this before initWebSettings so
     * the client is ready to apply.
     */
    public void setJsInterface() {
        this.webViewClients = typeClientTransfer();
    };

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_web_activity");
    }

    /**
     * The client is applied to the view argument, while the settings come from the webView field;
     * doBusiness passes the field, so both refer to one WebView.
     */
    private void initWebSettings(WebView view) {
        view.setWebViewClient(this.webViewClients);
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(true);
        //支持文件
        settings.setDatabaseEnabled(true);
        //支持数据库
        settings.setDomStorageEnabled(true);
        //缓存
        settings.setSavePassword(false);
        //不保存密码
        settings.setSaveFormData(false);
        //不保存表格
        settings.setUseWideViewPort(true);
        //宽视图
        settings.setLoadWithOverviewMode(true);
        //概览模式
    }

    @Override
    public void initView(View view) {
        this.webView = typeWebViewTransfer(view);
        initChildView(view);
    }

    @Override
    public void doBusiness(Context mContext) {
        Intent intent = getIntent();
        String url = intent.getStringExtra(PARAM_URL);
        // -1 marks the mode extra as absent; beyond that check its value is not read here.
        int mode = intent.getIntExtra(PARAM_MODE, -1);
        setJsInterface();
        if (!TextUtils.isEmpty(url) && -1 != mode) {
            // Stores the load start time in this activity's intent under "loadUrlTime".
            intent.putExtra("loadUrlTime", System.currentTimeMillis());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            webView.setWebChromeClient(new WebChromeClient() {
            });
            initWebSettings(webView);
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webViewClients != null) {
            webViewClients = null;
        }
        // The WebView is removed from its parent before destroy() and the reference is cleared;
        // super.onDestroy runs only after this cleanup.
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        toBack();
    }

    protected void toBack() {
        // A null URL means no page has loaded yet, so back leaves the activity instead of trying
        // WebView history.
        if (webView.getUrl() != null) {
            if (!webView.canGoBack()) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    public abstract void initChildView(View view);

    public abstract WebView typeWebViewTransfer(View view);

    public abstract WebViewClient typeClientTransfer();
}
