/*
 * Shows a full-screen, left-anchored dialog that hosts a WebView, loads an account page or a
 * Facebook page built from values in Global, and lets that page call native code through a
 * JavaScript bridge named "android". Callers construct it, call setState to pick the page and size
 * the web area, then call show. show records the home host and posts the load behind a SmallDialog
 * spinner, which onPageFinished or uniformInterface hides. The WebViewClient tracks the host of
 * each page that starts, and most bridge methods run only while that host equals the one show
 * loaded. Facebook login and share results return through the three callback fields, which push
 * the token or the outcome into the page as JavaScript calls; dismiss clears web_view, and pending
 * loads and callbacks check it for null.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.facebook.login.LoginResult;
import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SideDialog extends Dialog {
    /**
     * Host context; the Facebook login callbacks, fbBind and fbZx cast it to Activity, so they
     * need the dialog built with an Activity.
     */
    private Context context;
    /**
     * Set only by the Activity constructor; the share callback and fb_fx use it, so they need that
     * constructor.
     */
    private Activity activity;
    private RelativeLayout rl_dismiss;
    private RelativeLayout rl_webview;
    private WebView web_view;
    private View view_white;
    private static final int VERSION = 1;
    /**
     * Loading spinner shared with the bridge: created on the first posted load in show, reused
     * afterwards, and hidden when a page finishes or the page sends do_type dismiss.
     */
    protected SmallDialog dialog;
    /**
     * Page selector read by show, where "FB" picks the Facebook URL and anything else picks the
     * Xfq URL; it must not be null because it is compared with equals.
     */
    private String state = "";
    private String role_id = "";
    private int page_item = 0;
    /**
     * Host of the URL that show loaded and host of the page now starting; volatile because the UI
     * thread writes them and bridge methods, which the WebView runs on its own background thread,
     * read them.
     */
    private volatile String homeHost = null;
    private volatile String pageHost = null;

    public SideDialog(Activity context) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
        this.context = context;
        activity = context;
        initView();
    }

    public SideDialog(Context context) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
        this.context = context;
        initView();
    }

    /**
     * Must run before show, which reads state, role_id and page_item. Only "RoundWindow" resizes
     * the web area: a positive Xfq width and height scale the free side to that ratio, e.g.
     * portrait with screen width 1080 and Xfq 3x2 gives height 1080*2/3 = 720.
     */
    public void setState(String state, String role_id, int page_item) {
        this.state = state;
        this.role_id = role_id;
        this.page_item = page_item;
        int direction = context.getResources().getConfiguration().orientation;
        if (state.equals("RoundWindow")) {
            if (direction == Configuration.ORIENTATION_PORTRAIT) {
                // A positive pair derives the height from the screen width; both -1 keeps the
                // layout's own size in either orientation.
                if (Global.getInstance().getXfq_width() > 0 && Global.getInstance().getXfq_height() > 0) {
                    int width_user = context.getResources().getDisplayMetrics().widthPixels;//宽用户设置
                    ViewGroup.LayoutParams mParams_two = rl_webview.getLayoutParams();//获取当前控件的布局对象
                    mParams_two.height = width_user * Global.getInstance().getXfq_height() / Global.getInstance().getXfq_width();
                    rl_webview.setLayoutParams(mParams_two);//将设置好的布局参数应用到控件中
                } else if (Global.getInstance().getXfq_width() == -1 && Global.getInstance().getXfq_height() == -1) {

                } else {
                    // Both -2 hides view_white; in portrait any other pair leaves the layout
                    // untouched.
                    if (Global.getInstance().getXfq_width() == -2 && Global.getInstance().getXfq_height() == -2) {
                        view_white.setVisibility(View.GONE);
                    }
                }
            } else {
                if (Global.getInstance().getXfq_width() > 0 && Global.getInstance().getXfq_height() > 0) {
                    int width_user = context.getResources().getDisplayMetrics().heightPixels;//高宽用户设置
                    ViewGroup.LayoutParams mParams_two = rl_webview.getLayoutParams();//获取当前控件的布局对象
                    // Landscape mirrors portrait and derives the width from the screen height,
                    // e.g. height 720 with Xfq 16x9 gives 720*16/9 = 1280.
                    mParams_two.width = width_user * Global.getInstance().getXfq_width() / Global.getInstance().getXfq_height();
                    rl_webview.setLayoutParams(mParams_two);//将设置好的布局参数应用到控件中
                } else if (Global.getInstance().getXfq_width() == -1 && Global.getInstance().getXfq_height() == -1) {

                } else {
                    if (Global.getInstance().getXfq_width() == -2 && Global.getInstance().getXfq_height() == -2) {
                        view_white.setVisibility(View.GONE);
                    } else {
                        // Unlike portrait, any pair other than the special ones falls back to a
                        // fixed 543:375 ratio, e.g. height 1080 gives 1080*543/375 = 1563 after
                        // integer division.
                        int width_user = context.getResources().getDisplayMetrics().heightPixels;//设置高默认按长方形计算宽
                        ViewGroup.LayoutParams mParams_two = rl_webview.getLayoutParams();//获取当前控件的布局对象
                        mParams_two.width = width_user * 543 / 375;
                        rl_webview.setLayoutParams(mParams_two);//将设置好的布局参数应用到控件中
                    }
                }
            }
        }
        // FB pages hide view_white whatever the orientation or Xfq size.
        if (state.equals("FB")) {
            view_white.setVisibility(View.GONE);
        }
    }

    /**
     * Orientation is read once here, so the portrait or landscape layout picked stays for the life
     * of this view set; show calls this again after dismiss has cleared web_view.
     */
    private void initView() {
        int direction = context.getResources().getConfiguration().orientation;
        View contentView = null;
        if (direction == Configuration.ORIENTATION_PORTRAIT) {
            contentView = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_side_round_dialog_portrait"), null);
        } else {
            contentView = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_side_round_dialog"), null);
        }
        web_view = (WebView) contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "web_view"));
        rl_dismiss = (RelativeLayout) contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "rl_dismiss"));
        rl_webview = (RelativeLayout) contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "rl_webview"));
        view_white = contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "view_white"));

        //web_view
        web_view.setBackgroundColor(Color.TRANSPARENT);
        // Clearing the background alpha as well lets the transparent window show through wherever
        // the page paints nothing.
        web_view.getBackground().setAlpha(0 /* 0-255 */);
        WebSettings webSetting = web_view.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);             //webView不使用缓存
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages on Lollipop and later; older versions keep
            // the platform default.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSetting.setAllowContentAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setSaveFormData(false);                       //webView不保存表单数据
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setTextZoom(100);
        // Exposes JiaoHu to page scripts as window.android; any page loaded in this WebView can
        // call its @JavascriptInterface methods, which is why most of them check isHomePage first.
        web_view.addJavascriptInterface(new JiaoHu(), "android");

        setContentView(contentView);
        // The window is anchored left but also set to fill the screen below, so the inflated
        // layout decides how much area the web content covers.
        getWindow().setGravity(Gravity.LEFT);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (getWindow() != null) {
            //隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //设置当前屏的显示区域
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // On Android P and later, content may extend into the display cutout, together
                // with the layout-fullscreen flags set next.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                //设置当前屏全屏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        web_view.setWebViewClient(new WebViewClient() {//点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link restarts onPageStarted, so pageHost follows the latest page
                // rather than the first one.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A null URL or a URL without a host makes pageHost null, which makes isHomePage
                // false and shuts the guarded bridge methods.
                pageHost = url == null ? null : Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //然后在onPageFinished回调里调用WebView的getProgress()方法，以获取当前页面加载的进度。
                if (view.getProgress() == 100) {
                    Log.i("Tag", "页面加载完成");
                }
                // Runs after every finished page, not only the first, since the spinner reference
                // is kept.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The dismiss area closes the dialog, which also clears web_view.
        rl_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Login result for fbBind: success passes the access token to the page's fblogin function on
     * the UI thread, where WebView calls must run; cancel and error send nothing to the page.
     */
    public FBUtil.CallBack callBack = new FBUtil.CallBack() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginResult.getAccessToken().getToken();
                    if (web_view != null) {
                        // The token is placed between single quotes, so the page receives it as a
                        // JavaScript string literal.
                        web_view.loadUrl("javascript:fblogin('" + loginResult.getAccessToken().getToken() + "')");
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
        }

    };

    /**
     * Same flow as callBack, but for fbZx, handing the token to the page's fbzx function instead.
     */
    public FBUtil.CallBack callBackZx = new FBUtil.CallBack() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginResult.getAccessToken().getToken();
                    if (web_view != null) {
                        web_view.loadUrl("javascript:fbzx('" + loginResult.getAccessToken().getToken() + "')");
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
        }

    };
    /**
     * Share result for fb_fx: every outcome shows a localized toast, and only success also calls
     * the page's fbsharecallback with '1'.
     */
    public FBUtil.ShareCallBack shareCallBack = new FBUtil.ShareCallBack() {

        @Override
        public void onSuccess() {
            ToastUtil.toastLongMessage(activity, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_share_succeed")));//"分享成功"
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (web_view != null) {
                        web_view.loadUrl("javascript:fbsharecallback('" + 1 + "')");
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            ToastUtil.toastLongMessage(activity, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_share_cancel")));//"分享取消"
        }

        @Override
        public void onError() {
            ToastUtil.toastLongMessage(activity, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_share_fail")));//"分享失败"
        }

    };

    @Override
    public void show() {
        // dismiss() drops the WebView, so a dialog shown again builds its views anew.
        if (web_view == null) {
            initView();
        }
        super.show();
        String loadUrl = "";
        // The FB page adds role_id but no page_item; every other state, RoundWindow or not, builds
        // the same Xfq URL with page_item.
        if (state.equals("FB")) {
            loadUrl = Global.getInstance().getFbUrl() + "?app_id=" + Global.getInstance().getAppId() + "&channel_id=" + Global.getInstance().getChannel_id() + "&user_id=" + Global.getInstance().getUser_id() + "&user_token=" + Global.getInstance().getToken() + "&role_id=" + role_id + "&lg_type=" + IxleRexApplication.language + "&uuid=" + OtherUtils.getUuid() + "&imei_idfa=" + OtherUtils.getIMEI(IxleRexApplication.context);
        } else if (state.equals("RoundWindow")) {
            loadUrl = Global.getInstance().getXfqUrl() + "?app_id=" + Global.getInstance().getAppId() + "&channel_id=" + Global.getInstance().getChannel_id() + "&user_id=" + Global.getInstance().getUser_id() + "&user_token=" + Global.getInstance().getToken() + "&lg_type=" + IxleRexApplication.language + "&uuid=" + OtherUtils.getUuid() + "&imei_idfa=" + OtherUtils.getIMEI(IxleRexApplication.context) + "&page_item=" + page_item;
        } else {
            loadUrl = Global.getInstance().getXfqUrl() + "?app_id=" + Global.getInstance().getAppId() + "&channel_id=" + Global.getInstance().getChannel_id() + "&user_id=" + Global.getInstance().getUser_id() + "&user_token=" + Global.getInstance().getToken() + "&lg_type=" + IxleRexApplication.language + "&uuid=" + OtherUtils.getUuid() + "&imei_idfa=" + OtherUtils.getIMEI(IxleRexApplication.context) + "&page_item=" + page_item;
        }
        String finalLoadUrl = loadUrl;
        // Recorded before the load is posted, so isHomePage already matches when the first page
        // starts.
        homeHost = Uri.parse(finalLoadUrl).getHost();
        // Posting defers the spinner and the load until after the current message, so the dialog
        // window is already up beneath them.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing to load once the dialog was dismissed before this ran.
                if (web_view == null) {
                    return;
                }
                if (dialog == null) {
                    // Built once and reused by later shows.
                    dialog = new SmallDialog(context, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "please_wait")));
                }
                dialog.show();
                web_view.loadUrl(finalLoadUrl);
            }
        });

    }

    @Override
    public void dismiss() {
        // Clearing the reference makes the posted load, the Facebook callbacks and onBackPressed
        // skip a dismissed dialog, and makes the next show rebuild the views.
        super.dismiss();
        if (web_view != null) {
            web_view = null;
        }
    }

    /**
     * 生成打开链接的Intent，手机安装了facebook时用facebook打开
     *
     * @param pm
     * @param url
     * @return
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the dialog; it asks the page's goback function
        // to navigate instead, and does nothing once web_view is cleared.
        if (web_view != null) {
            web_view.loadUrl("javascript:goback()");
        }
    }

    /**
     * True only after show has set homeHost and while the current page's host matches it, ignoring
     * case; a null pageHost yields false.
     */
    private boolean isHomePage() {
        String home = homeHost;
        return home != null && home.equalsIgnoreCase(pageHost);
    }

    /**
     * Bridge methods called from page scripts on a WebView background thread; toast, close and
     * uniformInterface work on any page, while the rest return early unless isHomePage holds, and
     * JSON messages carry their payload under "param".
     */
    public class JiaoHu {
        @JavascriptInterface
        public void toast(String message) {
            ToastUtil.toastLongMessage(context, message);
        }

        @JavascriptInterface
        public void close() {
            dismiss();
        }

        @JavascriptInterface
        public void logout() {
            if (!isHomePage()) {
                return;
            }
            // Proceeds only when Global's isLoginCut flag is set; it then sets the login
            // constraint flag, closes this dialog and notifies the registered logout callback.
            if (Global.getInstance().isLoginCut()) {
                Global.getInstance().setLoginConstraint(true);
                dismiss();
                TzService.getInstance().getLogOutCall().onLogOut();
            }
        }


        @JavascriptInterface
        public void updateUser(String message) {
            if (!isHomePage()) {
                return;
            }
            try {
                // Expects {"param":{"data":{bind_account, bind_fb, bind_google, nick, user_name,
                // user_id}}} with an optional param.password; a missing or mistyped field throws
                // before anything is stored, so Global and the database stay unchanged.
                JSONObject json = new JSONObject(message);
                JSONObject param = json.getJSONObject("param");
                JSONObject data = param.getJSONObject("data");
                int bind_account = data.getInt("bind_account");
                int bind_fb = data.getInt("bind_fb");
                int bind_google = data.getInt("bind_google");
                String nick = data.getString("nick");
                String user_name = data.getString("user_name");
                String user_id = data.getString("user_id");
                String paswd = null;
                if (json.optJSONObject("param").has("password")) {
                    paswd = json.optJSONObject("param").getString("password");
                }
                // Global is updated even when no local record exists for user_id.
                Global.getInstance().setNick(nick);
                Global.getInstance().setUserName(user_name);
                LoginInfo loginInfo = UserDbHelper.getInstance().getAccountData(user_id);
                if (loginInfo != null) {//本地有此用户的数据
                    loginInfo.setIsAccount(bind_account);
                    loginInfo.setIsFB(bind_fb);
                    loginInfo.setIsGoogle(bind_google);
                    loginInfo.setNick(nick);
                    loginInfo.setUsername(user_name);
                    // An empty or absent password keeps the stored one.
                    if (!TextUtils.isEmpty(paswd)) {
                        loginInfo.setPassword(paswd);
                    }
                    UserDbHelper.getInstance().saveData(loginInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void uniformInterface(String message) {
            try {
                JSONObject json = new JSONObject(message);
                JSONObject param = json.getJSONObject("param");
                String do_type = param.getString("do_type");
                // Only hides the loading spinner; the side dialog stays open.
                if (do_type.equals("dismiss")) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void fbBind() {
            if (!isHomePage()) {
                return;
            }
            // Starts a Facebook read-permission login whose token reaches the page through
            // callBack.
            FBUtil.getInstance().create();
            FBUtil.getInstance().registerCallback(callBack);
            FBUtil.getInstance().logInWithReadPermissions((Activity) context);
        }

        @JavascriptInterface
        public void fbZx() {
            if (!isHomePage()) {
                return;
            }
            // Same login as fbBind, but registers callBackZx so the token goes to fbzx.
            FBUtil.getInstance().create();
            FBUtil.getInstance().registerCallback(callBackZx);
            FBUtil.getInstance().logInWithReadPermissions((Activity) context);

        }


        @JavascriptInterface
        public void kfWe(String message) {
            if (!isHomePage()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(message);
                JSONObject param = json.getJSONObject("param");
                // Opens param.u in XieyiActivity with enter set to false; bad JSON or any
                // exception from startActivity is caught and only logged.
                String u = param.getString("u");
                Intent intent = new Intent(context, XieyiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", u);
                bundle.putBoolean("enter", false);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void fb_fx(String message) {
            if (!isHomePage()) {
                return;
            }
            // initFBShare registers shareCallBack before doShare, so the share outcome is reported
            // through it; u and t become empty strings when absent.
            FBUtil.getInstance().create();
            FBUtil.getInstance().initFBShare(activity, shareCallBack);
            try {
                JSONObject json = new JSONObject(message);
                String u = json.getJSONObject("param").optString("u");
                String t = json.getJSONObject("param").optString("t");
                FBUtil.getInstance().doShare(activity, 0, u, "", t);
                Log.v("ralvenorSdk", "u:" + u + "&t:" + t);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void fb_dz(String message) {
            if (!isHomePage()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(message);
                JSONObject param = json.getJSONObject("param");
                // Opens param.u with ACTION_VIEW in whatever app handles it; if none does, the
                // exception is caught and logged.
                String u = param.getString("u");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(u);
                shareIntent.setData(content_url);
                context.startActivity(shareIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void fb_sq(String message) {
            if (!isHomePage()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(message);
                JSONObject param = json.getJSONObject("param");
                String u = param.getString("u");
                Intent intent = new Intent();
                // Same as fb_dz, and the string is the value of Intent.ACTION_VIEW.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(u);
                intent.setData(content_url);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
