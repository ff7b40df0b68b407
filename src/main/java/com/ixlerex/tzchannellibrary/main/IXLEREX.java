/*
 * Connects a game's activities to TzService and tracks login state in one lazily created instance.
 * agree starts SDK init with an optional channel id. A successful init sets the login flag,
 * registers a logout handler and opens login right away. Login results then reach the
 * ISDKListener. Pay, role and universal calls parse the caller's JSON and pass it on, lifecycle
 * calls show or hide the floating RoundView, and back or exit requests go through the exit dialog.
 * setListener and setInitListener must be called before agree, because the callbacks call both
 * objects directly.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.http.callback.InitCallBack;
import com.ralvenor.sdk.http.callback.LogOutCallBack;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.pay.FBUtil;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CPSDK 接口类
 *
 */

public class IXLEREX {

    /**
     * Created on the first getInstance call; all state below lives on this one object.
     */
    private static IXLEREX instance;
    /**
     * Receives login success and failure from loginCallBack; SDKBaseActivity sets it in each
     * onCreate.
     */
    private ISDKListener listener;
    /**
     * Activity given to agree; the init, logout and exit callbacks later use it to open login or
     * finish.
     */
    private Activity activity;
    /**
     * Static and set only in onInitSuccess, so Login does nothing until init has succeeded once.
     */
    private static boolean initFirst;
    /**
     * Caller's callback; onInitSuccess and onInitFailed forward to it, so it must be set before
     * agree.
     */
    private InitCallBack initListener;

    /**
     * 获取单例
     *
     * @return
     */
    public static IXLEREX getInstance() {
        // 如果实例为空
        if (instance == null) {
            instance = new IXLEREX();
        }

        return instance;
    }

    public void setListener(ISDKListener listener) {
        this.listener = listener;
    }

    /**
     * 设置初始化回调
     */
    public void setInitListener(InitCallBack initListener) {
        this.initListener = initListener;
    }

    /**
     * 系统初始化
     *
     * @param act
     */
    public void agree(Activity act, String actionTfl) {
        this.activity = act;
        //初始化 SDK
        HashMap<String, Object> map = new HashMap<>();

        // A null, empty or "0" actionTfl leaves the map empty; "123" adds channel_id "123".
        if (!(TextUtils.isEmpty(actionTfl) || actionTfl.equals("0"))) {
            map.put("channel_id", actionTfl);
        }

        // The outcome arrives in initCallBack below.
        TzService.getInstance().init(act, map, initCallBack);
    }

    /**
     * 设置log日志等级
     *
     * @param mMode
     */
    public void setLog(int mMode) {
        TzService.getInstance().sdkLog(mMode);
    }

    /**
     * 支付接口
     *
     * @param json
     */
    public void pay(Activity activity, String json) {
        try {
            // A malformed json string is caught by the outer handler, and no payment is started.
            JSONObject obj = new JSONObject(json);
            JSONObject mObj = new JSONObject();
            try {
                mObj.put("price", obj.optString("price"));
                mObj.put("order_id", obj.optString("order_id"));
                mObj.put("goods_name", obj.optString("goods_name"));
                // goods_desc falls back to goods_name, so {"goods_name":"Gem"} gives goods_desc
                // "Gem"; missing numbers become 0 through optInt and missing strings become "".
                mObj.put("goods_desc", obj.optString("goods_desc", obj.optString("goods_name")));
                mObj.put("goods_id", obj.optInt("goods_id"));

                mObj.put("server_id", obj.optInt("server_id"));
                mObj.put("server_name", obj.optString("server_name"));

                mObj.put("buy_num", obj.optInt("buy_num"));

                mObj.put("role_id", obj.optString("role_id"));
                mObj.put("role_name", obj.optString("role_name"));

                mObj.put("notify_url", obj.optString("notify_url", ""));
                mObj.put("extra", obj.optString("extra"));
                mObj.put("sign", obj.optString("sign"));
                mObj.put("fv", obj.optInt("fv"));
                mObj.put("onlineSecond", obj.optInt("onlineSecond"));
                mObj.put("level", obj.optInt("level"));

                // Payment uses the activity passed in here, not the one stored by agree.
                TzService.getInstance().goToPay(activity, mObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 提交角色数据接口
     * 仅在创建角色时调用一次
     *
     * @param json
     * @param context
     */
    public void reportUserData(Context context, String json) {
        try {
            JSONObject obj = new JSONObject(json);

            // The parsed object goes on unchanged, with no field mapping as in pay.
            TzService.getInstance().creatRole(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 提交角色数据接口
     * 角色等级提升 调用
     *
     * @param json
     */
    public void roleUpgrade(Activity act, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            TzService.getInstance().roleUpGrade(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 万能接口调用
     *
     * @param json
     */
    public void universal(Activity activity, String json) {
        try {
            // Request fields are read from an object nested under the key "url", so input must
            // look like {"url":{"type":...}}.
            JSONObject obj = new JSONObject(json).optJSONObject("url");
            String type = obj.optString("type");
            String roleId = obj.optString("role_id");
            String url = obj.optString("url");
            String txt = obj.optString("txt");
            // fb_ratings and any type not matched here do nothing.
            if ("fb_share".equals(type)) {
                //进行facebook推广绑定
                TzService.getInstance().OpenFB(roleId);
            } else if ("fb_ratings".equals(type)) {
                //暂不处理
            } else if ("showExitTip".equals(type)) {
                //显示退出弹窗
                onBackPressed(activity);
            } else if ("app_action".equals(type)) {
                //app跳转
                if (TextUtils.isEmpty(url)) {
                    // An empty url ends the call before any intent is built.
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                // The url opens in whatever app handles ACTION_VIEW for it.
                activity.startActivity(intent);
            } else if ("facebook_share".equals(type)) {
                //Facebook 分享
                facebookShare(activity, url, txt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回键接口
     *
     * @param act
     */
    public void onBackPressed(final Activity act) {
        // Wrapped in runOnUiThread so the dialog work happens on the UI thread whichever thread
        // calls this.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back while the exit dialog is showing closes it; otherwise it opens the dialog.
                if (ExitView.isShow()) {
                    ExitView.DialogDismiss();
                } else {
                    TzService.exitTz(act, new IExitClickListener() {
                        @Override
                        public void onBack() {

                        }

                        @Override
                        public void onCancer() {

                        }

                        @Override
                        public void onExit() {
                            // Only the exit choice ends the process; back and cancel leave the
                            // game running.
                            act.finish();
                            System.exit(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * 切换用户接口
     *
     * @param act
     */
    public void switchAccount(Activity act) {

        // Logs out first and then reopens login; before init succeeds, Login does nothing, so only
        // the logout takes effect.
        TzService.getInstance().sdkLogOut();
        IXLEREX.getInstance().Login(act);

    }

    public void onCreate(Activity act) {
    }

    public void onStart(Activity act) {

    }

    public void onResume(Activity act) {
        TzService.getInstance().onResume(act);
        // Each resume shows the floating RoundView again for this activity, and onPause hides it.
        RoundView.getInstance().setleft(false);
        RoundView.getInstance().showRoundView(act);
    }

    public void onPause(Activity act) {
        TzService.getInstance().onPause();
        RoundView.getInstance().hideRoundView();
    }

    public void onStop(Activity act) {

    }

    public void onRestart(Activity act) {

    }

    public void onDestroy(Activity act) {
        RoundView.getInstance().closeRoundView();
    }

    public void Login(Activity act) {
        // Blocks login until onInitSuccess has set the flag.
        if (initFirst) {
            TzService.getInstance().goToLogin(act, loginCallBack);
        }
    }

    private void facebookShare(Activity act, String url, String content) {
        // FBUtil is created and given its share callback before doShare runs; the callbacks are
        // empty, so the share result is not reported.
        FBUtil.getInstance().create();
        FBUtil.getInstance().initFBShare(act, new FBUtil.ShareCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }

        });
        FBUtil.getInstance().doShare(act, 0, url, "", content);
    }

    public InitCallBack initCallBack = new InitCallBack() {
        @Override
        public void onInitSuccess() {
            // Set before goToLogin so that later Login and switchAccount calls can open login.
            initFirst = true;
            // The logout handler is registered before the automatic login.
            TzService.getInstance().gameLogOut(new LogOutCall());
            //自动登录
            TzService.getInstance().goToLogin(activity, loginCallBack);

            // Success and failure are passed to the caller only after the SDK's own steps.
            initListener.onInitSuccess();
        }

        @Override
        public void onInitFailed() {
            Log.i("TZ","初始化失败");
            initListener.onInitFailed();
        }
    };

    /**
     * 注销,退出游戏回调
     */
    public class LogOutCall extends LogOutCallBack {
        @Override
        public void onLogOut() {
            //打开登录
            TzService.getInstance().goToLogin(activity, loginCallBack);
        }

        @Override
        public void doExitGame() {
            // Ends the whole process, not only the stored activity.
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * 登录回调
     */
    public LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String u_id, String sign) {
            // The third argument is always passed as an empty string.
            listener.LoginSuccess(u_id, sign, "");
        }

        @Override
        public void onLoginFailed(String msg) {
            // Every failure reaches the listener with the fixed code 1005.
            listener.LoginFail(msg, 1005);
        }

        @Override
        public void onLoginCancel() {

        }
    };
}
