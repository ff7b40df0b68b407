/*
 * Serves as the single entry point a game uses for SDK start-up, login, payment, role reporting,
 * logout and order re-delivery, keeping the activity, callbacks and dialogs these flows share.
 * init fills Global from the caller's map, cached preferences and string resources, then
 * MPermission waits briefly on OnIdsAvalid before initTwo fetches the remote switch and channel
 * config and answers through the InitCallBack. goToLogin stores the activity, login callback and
 * Firebase instance that later pay, role, dialog and billing calls read, so those calls expect it
 * to have run. Network work runs on freshly started threads and reports back through CallBackUtil
 * callbacks. Global is the shared state that every flow reads and writes.
 */
package com.ralvenor.sdk.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Constants;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.InitCallBack;
import com.ralvenor.sdk.http.callback.LogOutCallBack;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.http.callback.YxCfgCallBack;
import com.ralvenor.sdk.ui.activity.PayActivity;
import com.ralvenor.sdk.ui.activity.UpdateActivity;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.FbScoreDialog;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.SideDialog;
import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.ui.view.VideoDialog;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.RealNameView;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.DataReporting;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.GoogleLoginUtil;
import com.ralvenor.sdk.utils.GoogleUtil;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.PlatformLogHelper;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.core.CoreFuncUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDK state for one process behind getInstance; instance fields keep the last activity
 * and callbacks handed in, so each later flow acts on whatever init or goToLogin stored most
 * recently.
 */
public class TzService {
    /**
     * Lazily created by getInstance and kept for the life of the process, so every caller shares
     * the same context, dialogs and timer.
     */
    private static TzService service;

    private static String TAG = "ralvenorSdk";
    /**
     * Set by init and again by goToLogin to the activity passed in, not to its application
     * context; most report, toast and resource calls here read it, so it must be set before they
     * run.
     */
    public Context context;
    /**
     * Only goToLogin assigns this, so goToPay's Google branch, OpenFB, showDialog, autoLogin and
     * uploadConsume act on the activity from the latest login call.
     */
    public Activity activity;

    /**
     * Polled by the timer in MPermission every tick; once another component sets it to true,
     * initTwo starts at once instead of waiting for the timer to finish.
     */
    public boolean OnIdsAvalid = false;
    /**
     * login() sets this to true before showing the manual LoginDialog; while it stays true, later
     * manual login calls show no new dialog.
     */
    public boolean isLoginShow = false;

    /**
     * Holds the most recent LoginDialog, created either by the manual path in login() or by
     * autoLogin after error -6000.
     */
    public LoginDialog loginDialog;
    public SideDialog sideDialog;
    /**
     * Shared wait dialog, created lazily by showDialog and reused afterwards; closeDialog
     * dismisses it without clearing the reference.
     */
    protected SmallDialog dialog;
    /**
     * Stored by init and answered exactly once per run of initTwo or getChannelId, with either
     * onInitSuccess or onInitFailed.
     */
    private InitCallBack initCallBack;
    /**
     * Set by goToLogin or setLoginCall and handed to AutoLoginDialog; autoLogin clears it after a
     * failed auto-login so a stale callback is not reused.
     */
    private LoginCallBack loginCall;
    /**
     * Only stored by gameLogOut and exposed through getLogOutCall; nothing in this class calls it.
     */
    private LogOutCallBack logOutCall;
    public IExitClickListener listener;
    /**
     * Created in goToLogin; EventStore logs level events through it, so role upgrades that reach
     * EventStore rely on a prior goToLogin.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * How often the anti-addiction check (Tasks) runs once a login has completed.
     */
    public static final long ADDICTION_CHECK_PERIOD = 5 * 60 * 1000;
    /**
     * Null until startAddictionCheck runs; the null check there makes the schedule happen once for
     * the singleton.
     */
    private Timer addictionTimer;


    /**
     * Double-checked lazy creation: the class lock is only taken while the instance is still null,
     * and the second check stops two threads that both passed the first from creating two
     * instances.
     */
    public static TzService getInstance() {
        if (service == null) {
            synchronized (TzService.class) {
                if (service == null) {
                    service = new TzService();
                }
            }
        }
        return service;
    }

    public LoginCallBack getLoginCall() {
        return loginCall;
    }

    /**
     * autoLogin calls this with null after reporting a failure, so the next flow needs a fresh
     * callback from goToLogin.
     */
    public void setLoginCall(LoginCallBack loginCall) {
        this.loginCall = loginCall;
    }

    /**
     * Returns the callback registered through gameLogOut, or null if the game never registered
     * one.
     */
    public LogOutCallBack getLogOutCall() {
        return logOutCall;
    }


    /**
     * 初始化
     *
     * @param activity     Activity上下文
     * @param initCallBack 初始化回调
     */
    public void init(final Activity activity, HashMap<String, Object> hashMap, InitCallBack initCallBack) {
        // init only fills Global and then starts the config fetch asynchronously; success or
        // failure arrives later through initCallBack, never as a return value.
        Log.v(TAG, "进入初始化");
        // A TzApi.test value of -1 only adds a long toast to the screen; initialisation continues
        // the same way either way.
        if (TzApi.test == -1) {
            ToastUtil.toastLongMessage(activity, "当前是测试环境 ，只对测试人员使用");
        }
        // The activity itself is kept as context for later dialogs and resources, while Global
        // receives the application context below so it does not hold the activity.
        this.context = activity;
        this.initCallBack = initCallBack;
        Global global = Global.getInstance();
        Resources res = context.getResources();
        // The default display's width and height are stored in Global as raw pixel sizes for later
        // layout code.
        Display display = OtherUtils.getWindowManager(context).getDefaultDisplay();
        global.setmContext(context.getApplicationContext());
        global.setWidth(display.getWidth());
        global.setHeight(display.getHeight());

        global.setMac(OtherUtils.getMAC(context));
        global.setAndroidId(OtherUtils.getAndroidId(context));
        global.setPhoneModel(OtherUtils.getDeviceBrand() + " " + OtherUtils.getSystemModel());
        global.setSysVer(OtherUtils.getSystemVersion());
        String tz_import_id_allow = res.getString(FileUtil.getResIdFromFileName(context, "string", "tz_import_id_allow"));
        // Caller overrides are allowed unless the tz_import_id_allow resource equals exactly
        // "false"; with "false" every id below comes from resources or cache even if the map
        // supplies one.
        boolean tzImportIdAllow = !(tz_import_id_allow != null && tz_import_id_allow.equals("false"));
        // The map value goes through String.valueOf, so a numeric app_id such as Integer 5 is
        // stored as "5"; when the key is absent the tz_app_id resource is used.
        if (tzImportIdAllow && hashMap.containsKey("app_id")) {//游戏侧导入app_id
            global.setAppId(String.valueOf(hashMap.get("app_id")));
        } else {//走资源文件获取
            global.setAppId(res.getString(FileUtil.getResIdFromFileName(context, "string", "tz_app_id")));
        }


        // Channel id priority is caller map, then the channel id cached by SDKInfo (which
        // getChannelId can write), then the tz_channel_id resource.
        if (tzImportIdAllow && hashMap.containsKey("channel_id")) {//游戏侧导入channel_id
            global.setChannel_id(String.valueOf(hashMap.get("channel_id")));
        } else if (!TextUtils.isEmpty(SDKInfo.getChannelId(context))) {//缓存的channel_id
            global.setChannel_id(SDKInfo.getChannelId(context));
        } else {//走资源文件获取
            global.setChannel_id(res.getString(FileUtil.getResIdFromFileName(context, "string", "tz_channel_id")));
        }


        if (tzImportIdAllow && hashMap.containsKey("wx_app_id")) {//游戏侧导入wx_app_id
            // The WeChat app id is written to the static Constants field rather than Global, so it
            // is shared by all code reading Constants.
            Constants.WX_APP_ID = String.valueOf(hashMap.get("wx_app_id"));
        } else {//走资源文件获取
            Constants.WX_APP_ID = res.getString(FileUtil.getResIdFromFileName(context, "string", "tz_wx_app_id"));
        }
        global.setGetVersionCode(OtherUtils.getVersionCode(context));
        // app_ver is filled from the tz_platform_id string resource, not from the package version;
        // the package version code is stored separately on the line above.
        global.setApp_ver(res.getString(FileUtil.getResIdFromFileName(context, "string", "tz_platform_id")));
        SharedPreferences preferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
        // A missing or empty stored uuid adds a one-second delay before MPermission; a stored uuid
        // starts it immediately, so first runs wait longer than later ones.
        String readKey = preferences.getString("uuid", null);
        if (TextUtils.isEmpty(readKey) || readKey.equals("")) {
            // new Handler() binds to the looper of the thread calling init, so init has to be
            // called from a thread that has a Looper, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MPermission(activity);
                }
            }, 1000);

        } else {
            MPermission(activity);
        }

    }


    /**
     * Queries VR_INFO with the numeric app id and version code, and when the server reports
     * is_auth 0 with a positive channel_id, caches that id and puts it in Global before continuing
     * with initTwo.
     */
    private void getChannelId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Integer.valueOf throws for a non-numeric app id; the outer catch turns that
                    // into onInitFailed without ever calling initTwo.
                    map.put("game_id", Integer.valueOf(Global.getInstance().getAppId()));
                    map.put("ver", Global.getInstance().getGetVersionCode());
                    HttpRequest.sendGetTwo(TzApi.VR_INFO, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONObject data_json = json.optJSONObject("data");
                                // A response without a data object throws inside this try and is
                                // caught below, so initTwo still runs with the channel id
                                // unchanged.
                                if (data_json.has("is_auth")) {
                                    if (data_json.optInt("is_auth") == 0) {
                                        String channel_id = data_json.optString("channel_id");
                                        // Only a positive id replaces the current channel: "12" is
                                        // cached and set, "0" is ignored, and a non-numeric value
                                        // throws and is caught by the generic handler.
                                        if (Integer.parseInt(channel_id) > 0) {
                                            Log.v(TAG, "channel_id修改为" + channel_id);
                                            SDKInfo.setChannelId(context, channel_id);
                                            Global.getInstance().setChannel_id(channel_id);
                                        }


                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "android/ver_status解析失败");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v(TAG, "android/ver_status失败");
                            }
                            Log.v(TAG, "请求android/ver_status接口成功");
                            // Reached after every response, parsed or not, so a bad VR_INFO body
                            // still lets initialisation continue; only a transport failure stops
                            // it via onFailure.
                            initTwo();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            initCallBack.onInitFailed();
                            Log.v(TAG, "android/ver_status接口导致初始化失败");
                            System.out.println(msg);
                        }
                    });

                } catch (Exception e) {
                    initCallBack.onInitFailed();
                    Log.v(TAG, "因为android/ver_status接口导致初始化失败");
                }
            }
        }).start();
    }

    /*
    请求配置并完成初始化
   */
    private void initTwo() {
        // initTwo reports start codes, fires the device report through getTt, then fetches
        // CONFIG_URL for the current app and channel ids and copies the switches into Global
        // before answering initCallBack.
        final Resources resources = context.getResources();
        String toutiaoAppId = resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_toutiao_app_id"));
        Global.getInstance().setToutiao_appid(toutiaoAppId);
        SDKInfo.sdkLog(context, 1, "");
        SDKInfo.appLog(context, 100);

        // getTt reads the channel id already in Global, so the device report uses the channel
        // chosen in init or by getChannelId.
        getTt();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("app_id", Global.getInstance().getAppId());
                    map.put("channel_id", Global.getInstance().getChannel_id());
                    // The request uses the app and channel ids as they stand in Global at this
                    // moment, so any change by getChannelId must happen before initTwo is called.
                    HttpRequest.sendGet(TzApi.CONFIG_URL,
                            AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject data = new JSONObject(response).optJSONObject("data");
                                        JSONObject switch_config = data.optJSONObject("switch_config");
                                        // real_auth 0, 1 and 2 map directly onto the prevention
                                        // level, and 1 and 2 also store the message; any other
                                        // value leaves the previous level untouched. goToPay
                                        // treats any level above 0 as requiring real-name status.
                                        int real_auth = switch_config.optInt("real_auth");
                                        if (real_auth == 0) {
                                            Global.getInstance().setPreventionAddiction(0);
                                        } else if (real_auth == 1) {
                                            Global.getInstance().setPreventionAddiction(1);
                                            Global.getInstance().setReal_auth_msg(switch_config.optString("real_auth_msg"));
                                        } else if (real_auth == 2) {
                                            Global.getInstance().setPreventionAddiction(2);
                                            Global.getInstance().setReal_auth_msg(switch_config.optString("real_auth_msg"));
                                        }
                                        // This switch is only ever turned on here; a later config
                                        // with android_fast_login 0 leaves an earlier true in
                                        // place.
                                        if (switch_config.optInt("android_fast_login") == 1) {//玩家手机号快捷登录
                                            Global.getInstance().setLoginPhoneOneKey(true);
                                        }
                                        // The response is parsed again to reach channel_info; if
                                        // data or channel_info is missing the resulting exception
                                        // skips everything below, including setInitState(true).
                                        JSONObject channel_info = new JSONObject(response).optJSONObject("data").optJSONObject("channel_info");
                                        if (channel_info.has("shouquan_album_status")) {//读取相册权限
                                            Global.getInstance().setShouquan_album_status(channel_info.optInt("shouquan_album_status"));
                                        }
                                        if (channel_info.has("kf_detail")) {//客服
                                            JSONArray kf_detail = channel_info.getJSONArray("kf_detail");
                                            Global.getInstance().setKf_detail(kf_detail);
                                        }
                                        if (channel_info.has("fb_kf")) {//FB联系方式
                                            String fb_kf = channel_info.getString("fb_kf");
                                            Global.getInstance().setFb_kf(fb_kf);
                                        }
                                        if (channel_info.has("shouquan_open_status")) {
                                            Global.getInstance().setShouquan_open_status(channel_info.optInt("shouquan_open_status"));
                                        }
                                        if (channel_info.has("register_agreement_url")) {//用户协议
                                            Global.getInstance().setRegister_agreement_url(channel_info.optString("register_agreement_url"));
                                        }
                                        if (channel_info.has("privacy_agreement_url")) {//隐私协议
                                            Global.getInstance().setPrivacy_agreement_url(channel_info.optString("privacy_agreement_url"));
                                        }
                                        if (channel_info.has("xfq_zydz")) {//消费券资源地址
                                            Global.getInstance().setXfqUrl(channel_info.optString("xfq_zydz"));
                                        }
                                        if (channel_info.has("fb_zydz")) {//FB资源地址
                                            Global.getInstance().setFbUrl(channel_info.optString("fb_zydz"));
                                        }
                                        if (channel_info.has("xfq_open")) {//消费券开启状态
                                            Global.getInstance().setXfq_open(channel_info.optInt("xfq_open"));
                                        }

                                        if (channel_info.has("pv_status")) {//PV开关
                                            Global.getInstance().setPv_status(channel_info.optInt("pv_status"));
                                        }
                                        //登录方式开关
                                        JSONObject lg_fs = channel_info.optJSONObject("lg_fs");
                                        if (lg_fs != null && lg_fs.has("facebook")) {
                                            Global.getInstance().setLg_fb(lg_fs.optInt("facebook"));
                                        }
                                        if (lg_fs != null && lg_fs.has("google")) {
                                            Global.getInstance().setLg_google(lg_fs.optInt("google"));
                                        }
                                        if (lg_fs != null && lg_fs.has("no_account")) {
                                            Global.getInstance().setNo_account(lg_fs.optInt("no_account"));
                                        }

                                        JSONObject xfq_menus = channel_info.optJSONObject("xfq_menus");
                                        if (xfq_menus != null && xfq_menus.has("xfq_zh")) {
                                            Global.getInstance().setXfq_zh(xfq_menus.optInt("xfq_zh"));
                                        }
                                        if (xfq_menus != null && xfq_menus.has("xfq_zx")) {
                                            Global.getInstance().setXfq_zx(xfq_menus.optInt("xfq_zx"));
                                        }
                                        if (xfq_menus != null && xfq_menus.has("xfq_lb")) {
                                            Global.getInstance().setXfq_lb(xfq_menus.optInt("xfq_lb"));
                                        }
                                        if (xfq_menus != null && xfq_menus.has("xfq_kf")) {
                                            Global.getInstance().setXfq_kf(xfq_menus.optInt("xfq_kf"));
                                        }
                                        if (xfq_menus != null && xfq_menus.has("xfq_cz")) {
                                            Global.getInstance().setXfq_cz(xfq_menus.optInt("xfq_cz"));
                                        }

                                        /*
                                          悬浮球尺寸配置
                                         */
                                        JSONObject xfq_wh = new JSONObject(response).optJSONObject("data").optJSONObject("xfq_wh");
                                        if (xfq_wh != null && xfq_wh.has("hp_h_len")) {
                                            Global.getInstance().setXfq_height(xfq_wh.optInt("hp_h_len"));
                                        }
                                        if (xfq_wh != null && xfq_wh.has("hp_w_len")) {
                                            Global.getInstance().setXfq_width(xfq_wh.optInt("hp_w_len"));
                                        }

                                        /**
                                         * rv：请求sat/log所需的角色等级
                                         */
                                        JSONObject sr = new JSONObject(response).optJSONObject("data").optJSONObject("sr");
                                        // rv is the minimum role level for the sat/log request in
                                        // roleUpGrade; when absent, Global keeps its previous rv,
                                        // and roleUpGrade treats an rv of -1 as never requesting.
                                        if (sr != null && sr.has("rv")) {
                                            Log.v(TAG, "rv：" + sr.optInt("rv"));
                                            Global.getInstance().setRv(sr.optInt("rv"));
                                        } else {
                                            Log.v(TAG, "没有rv：");
                                        }

                                        JSONObject event = new JSONObject(response).optJSONObject("data").optJSONObject("event");//razer支付重试配置
                                        // Retry span and total are stored separately, so a config
                                        // can update one without touching the other.
                                        if (event != null && event.has("razer_pay_retry_span")) {
                                            Global.getInstance().setRazer_pay_retry_span(event.optInt("razer_pay_retry_span"));
                                        }
                                        if (event != null && event.has("razer_pay_retry_total")) {
                                            Global.getInstance().setRazer_pay_retry_total(event.optInt("razer_pay_retry_total"));
                                        }

                                        // topup sits under data.basic; if basic is missing,
                                        // optJSONObject returns null, the chained call throws, and
                                        // the flags below are never set in this response.
                                        JSONObject topup = new JSONObject(response).optJSONObject("data").optJSONObject("basic").optJSONObject("topup");//充值提示
                                        if (topup != null && topup.has("title")) {
                                            Global.getInstance().setTopup_title(topup.optString("title"));
                                        }
                                        if (topup != null && topup.has("content")) {
                                            Global.getInstance().setTopup_content(topup.optString("content"));
                                        }


                                        // Both flags are set only after every section above parsed
                                        // without throwing; isInitState decides the callback
                                        // below.
                                        Global.getInstance().setConfigMessage(true);
                                        Global.getInstance().setInitState(true);
                                        SDKInfo.sdkLog(context, 2, "");
                                        SDKInfo.appLog(context, 110);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The failure codes are reported, but an initState already
                                        // set by an earlier init stays true, so the branch below
                                        // can still report success.
                                        SDKInfo.sdkLog(context, 3, "");
                                        SDKInfo.appLog(context, 120);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SDKInfo.sdkLog(context, 3, "");
                                        SDKInfo.appLog(context, 120);
                                    }
                                    // Success needs isInitState; on a repeat init this may be true
                                    // from an earlier successful run even when this response
                                    // failed to parse.
                                    if (Global.getInstance().isInitState()) {
                                        if (Global.getInstance().getPv_status() == 1) {
                                            // With pv_status 1 the intro video plays only until
                                            // the stored flag is set; once set, success is
                                            // reported immediately.
                                            if (SDKInfo.getTzPvVideoPlay(context)) {
                                                initCallBack.onInitSuccess();
                                                Log.v(TAG, "初始化完成");
                                            } else {
                                                new VideoDialog(context, new VideoDialog.CallBack() {
                                                    @Override
                                                    public void Over() {
                                                        initCallBack.onInitSuccess();
                                                        Log.v(TAG, "初始化完成");
                                                    }
                                                }).show();
                                                // The flag is written as soon as the dialog is
                                                // shown, not when Over fires, so a later init skips
                                                // the video even if this one was never finished.
                                                SDKInfo.setTzPvVideoPlay(context, true);
                                            }

                                        } else {
                                            // When the switch is off the video is marked as played
                                            // too, so turning pv_status on later does not show it
                                            // on a device that has already initialised.
                                            SDKInfo.setTzPvVideoPlay(context, true);
                                            initCallBack.onInitSuccess();
                                            Log.v(TAG, "初始化完成");
                                        }

                                    } else {
                                        initCallBack.onInitFailed();
                                        Log.v(TAG, "初始化失败");
                                    }

                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    System.out.println(msg);
                                    SDKInfo.sdkLog(context, 3, "");
                                    SDKInfo.appLog(context, 120);
                                    if (Global.getInstance().isInitState()) {
                                        if (Global.getInstance().getPv_status() == 1) {
                                            if (SDKInfo.getTzPvVideoPlay(context)) {
                                                initCallBack.onInitSuccess();
                                                Log.v(TAG, "初始化完成");
                                            } else {
                                                new VideoDialog(context, new VideoDialog.CallBack() {
                                                    @Override
                                                    public void Over() {
                                                        initCallBack.onInitSuccess();
                                                        Log.v(TAG, "初始化完成");
                                                    }
                                                }).show();
                                                SDKInfo.setTzPvVideoPlay(context, true);
                                            }

                                        } else {
                                            SDKInfo.setTzPvVideoPlay(context, true);
                                            initCallBack.onInitSuccess();
                                            Log.v(TAG, "初始化完成");
                                        }
                                    } else {
                                        initCallBack.onInitFailed();
                                        Log.v(TAG, "初始化失败");
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Any exception while building or sending the request ends in onInitFailed
                    // without the failure report codes used in the callbacks.
                    initCallBack.onInitFailed();
                    Log.v(TAG, "初始化失败");
                }
            }
        }).start();
    }


    /**
     * 登录
     *
     * @param context   SDK开始登录的界面的Activity的上下文信息
     * @param loginCall 登录回调
     */
    public void goToLogin(Activity context, LoginCallBack loginCall) {
        // goToLogin replaces the stored login callback, context and activity, so later pay, dialog
        // and role calls act on this activity.
        Log.v(TAG, "游戏调用登录");
        this.loginCall = loginCall;
        this.context = context;
        this.activity = context;

        // Firebase is fetched before login so EventStore can log level events for this session.
        firebaseAnalyticsInit();

        login();
    }

    //开始登录
    private void login() {
        // Auto-login is chosen only when the first saved account has a user id, the auto-login
        // preference is on and Global has no login constraint; otherwise the manual dialog is
        // shown.
        SDKInfo.appLog(activity, 130);
        List<LoginInfo> list = UserDbHelper.getInstance().getList();
        // Only the first stored LoginInfo is considered; its user id and token are what autoLogin
        // sends.
        if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).getUser_id()) && SDKInfo.isAutoLogin(activity) && !Global.getInstance().isLoginConstraint()) {
            Log.v(TAG, "进入自动登录");

            autoLogin(activity, list);
        } else {
            Log.v(TAG, "进入手动登录");
            SDKInfo.sdkLog(activity, 30, "");

            // The constraint is cleared here, so the next call to login can go back to auto-login
            // if the other conditions hold.
            Global.getInstance().setLoginConstraint(false);
            // Dialogs must be shown on the UI thread, and login may be reached from any caller
            // thread, so the manual dialog is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isLoginShow) {
                        isLoginShow = true;
                        loginDialog = new LoginDialog(activity);
                        loginDialog.show();
                    }

                }
            });
        }
    }


    /**
     * 跳转到支付
     *
     * @param activity 调用activity上下文
     * @param object   参数
     */
    public void goToPay(Activity activity, JSONObject object) {
        // Payment is refused with a toast until Global reports a logged-in state; the message text
        // comes from the tz_account_no_login resource of the stored context.
        if (!Global.getInstance().isLoginState()) {
            ToastUtil.toastLongMessage(activity, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_account_no_login")));
            return;
        }
        // When config demanded real-name checks (level 1 or 2) and the user is not yet verified,
        // the real-name view opens instead of paying.
        if (Global.getInstance().getPreventionAddiction() > 0 && Global.getInstance().getReal_auth() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRemind", false);
            new RealNameView(context, bundle).initView(context);

            return;
        }
        // Report code 931 is sent before the payment-route request starts.
        SDKInfo.sdkLog(context, 931, "");
        // The route request runs off the caller's thread; any exception inside this outer try,
        // including a missing role field, ends the attempt with no callback or message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("app_id", Global.getInstance().getAppId());
                    map.put("channel_id", Global.getInstance().getChannel_id());
                    map.put("token", Global.getInstance().getToken());
                    map.put("user_id", Global.getInstance().getUser_id());
                    // getString throws when role_id, role_name or level is missing from the order
                    // object, which aborts the request before it is sent.
                    map.put("role_id", object.getString("role_id"));
                    map.put("role_name", object.getString("role_name"));
                    map.put("level", object.getString("level"));
                    HttpRequest.sendPost(TzApi.PS_WAY, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject datas = new JSONObject(response).getJSONObject("data");
                                // zf_fs picks the payment route: 1 and 4 open PayActivity with the
                                // order JSON, 3 starts Google Play billing, any other value does
                                // nothing.
                                int zf_state = datas.getInt("zf_fs");
                                Global.getInstance().setPayState(zf_state);
                                if (Global.getInstance().getPayState() == 1 || Global.getInstance().getPayState() == 4) {
                                    // PayActivity receives the whole order object as a string
                                    // extra under payInfo.
                                    Intent intent = new Intent(activity, PayActivity.class);
                                    intent.putExtra("payInfo", object.toString());
                                    activity.startActivity(intent);

                                } else if (Global.getInstance().getPayState() == 3) {//Google支付

                                    // The billing helper is given the stored activity before the
                                    // order is created and the wait dialog is shown over it.
                                    GoogleUtil.getInstance().setState(activity, false);
                                    showDialog();

                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("sdk", "google");
                                            map.put("app_id", Global.getInstance().getAppId());
                                            map.put("channel_id", Global.getInstance().getChannel_id());
                                            map.put("user_id", Global.getInstance().getUser_id());
                                            map.put("ext", "");
                                            map.put("platform", "H5");

                                            // The price is read as an int and kept as a string for
                                            // GoogleUtil.pay; a missing price becomes "0" here and
                                            // 0 in the request map.
                                            String price = String.valueOf(object.optInt("price", 0));

                                            map.put("price", object.optInt("price", 0));
                                            map.put("order_id", object.optString("order_id", ""));
                                            map.put("goods_name", object.optString("goods_name", ""));
                                            map.put("goods_desc", object.optString("goods_desc", ""));
                                            map.put("goods_id", object.optInt("goods_id", 0));
                                            map.put("server_id", object.optInt("server_id", 0));
                                            map.put("server_name", object.optString("server_name", ""));
                                            // Missing fields fall back to defaults: text to "",
                                            // numbers to 0, and buy_num to 1.
                                            map.put("buy_num", object.optInt("buy_num", 1));
                                            map.put("role_id", object.optString("role_id", ""));
                                            map.put("role_name", object.optString("role_name", ""));
                                            map.put("notify_url", object.optString("notify_url", ""));
                                            map.put("extra", object.optString("extra", ""));
                                            map.put("sign", object.optString("sign", ""));
                                            map.put("fv", object.optInt("fv", 0));
                                            map.put("onlineSecond", object.optInt("onlineSecond", 0));
                                            map.put("level", object.optInt("level", 0));
                                            Log.e("testSSssss", map.toString());

                                            SDKInfo.sdkLog(context, 912, "");
                                            // PAY_INFO returns pay_param with the product and
                                            // order ids used for the purchase; the order id sent
                                            // here comes from the game's order object.
                                            HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject datas = new JSONObject(response).getJSONObject("data");
                                                        JSONObject data_json = datas.getJSONObject("pay_param");
                                                        String notify_url = data_json.optString("notify_url");
                                                        // pay() gets price, order_id, product_id,
                                                        // notify_url and is_first_charge, in that order.
                                                        String productId = data_json.optString("product_id");
                                                        String orderId = data_json.optString("order_id");

                                                        Log.e("pay", orderId + ";" + productId + ";" + notify_url);

                                                        SDKInfo.sdkLog(context, 940, "");

                                                        // is_first_charge is read from data, not from
                                                        // pay_param, and defaults to 0 when absent.
                                                        int is_first_charge = datas.optInt("is_first_charge");
                                                        // The purchase uses the price string from the game's
                                                        // order but the order and product ids returned by
                                                        // the server.
                                                        GoogleUtil.getInstance().pay(price, orderId, productId, notify_url, is_first_charge);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // A malformed PAY_INFO body is routed through
                                                        // onFailure so it reports code 941 and shows the
                                                        // parsed error message like a network failure.
                                                        onFailure(0, ErrorService.getErrorMsg(e));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String msg) {
                                                    SDKInfo.sdkLog(context, 941, "");
                                                    ToastUtil.toastLongMessage(context, msg);
                                                }
                                            });
                                            // closeDialog runs right after sendPost returns, on
                                            // this background thread.
                                            closeDialog();
                                        }
                                    };
                                    new Thread(runnable).start();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // A failed route request only shows the message as a toast; no payment
                            // screen opens.
                            ToastUtil.toastLongMessage(context, msg);
                        }
                    });

                } catch (Exception e) {

                }

            }
        }).start();
    }


    /**
     * 更新
     *
     * @param activity 调用activity上下文
     */
    public void goUpdate(Activity activity) {
        // goUpdate only launches UpdateActivity from the given activity; no state in this class
        // changes.
        Intent intent = new Intent(activity, UpdateActivity.class);
        activity.startActivity(intent);
        Log.i("TAG", "更新apk");
    }

    /**
     * 玩家主动退出游戏
     *
     * @param context        调用activity上下文
     * @param exitClcikLisen 接口回调
     */
    public static void exitTz(Context context, IExitClickListener exitClcikLisen) {
        // Static, so it can be called without the singleton; exit handling is left to ExitView and
        // the listener passed in.
        SDKInfo.appLog(context, 200);
        ExitView.initView(context, exitClcikLisen);
    }

    /**
     * 创建角色
     *
     * @param data createdataJSon格式
     */
    public void creatRole(JSONObject data) {
        // Report code 853 marks role creation; a non-empty role_id becomes the current role in
        // Global before the whole object is passed to DataReporting.
        SDKInfo.sdkLog(context, 853, "");
        String role_id = data.optString("role_id", "");
        if (!TextUtils.isEmpty(role_id)) {
            try {
                Global.getInstance().setRole_id(role_id);
            } catch (Exception e) {

            }
        }
        DataReporting.getInstance().reporting(data, context);
    }


    /*
    角色升级
     */
    public void roleUpGrade(final JSONObject roleJson) {
        // Report code 852 marks the upgrade; afterwards the method records one-time level 10 and
        // 60 events and may request sat/log once per role.
        SDKInfo.sdkLog(context, 852, "");
        String role_id = roleJson.optString("role_id", "");
        String level = roleJson.optString("level", "");
        String role_nick = roleJson.optString("role_nick", "");
        String server_id = roleJson.optString("server_id", "");
        String server_name = roleJson.optString("server_name", "");

        if (!TextUtils.isEmpty(role_id)) {
            try {
                Global.getInstance().setRole_id(role_id);
            } catch (Exception e) {
            }
        }
        // The full role object goes to DataReporting before any level checks, whatever the level
        // value.
        DataReporting.getInstance().reporting(roleJson, context);
        // A missing or non-numeric level counts as 0 and reaches no level event.
        int roleLevel = 0;
        try {
            // Example: "35" yields 35, which passes the 10 check but not the 60 check; "abc" or ""
            // stays 0 and triggers neither.
            roleLevel = Integer.parseInt(level);
        } catch (NumberFormatException e) {
        }
        //角色等级达到10级
        if (roleLevel >= 10) {
            // The key combines user id and threshold, e.g. user 123 gives "123*10", so each user
            // triggers the level-10 event once no matter which role reaches it.
            String levelEvent = Global.getInstance().getUser_id() + "*" + 10;
            if (!SDKInfo.getLevelEvent(context, levelEvent)) {
                EventStore(role_id, role_nick, level, server_id, server_name, "level_10", levelEvent);
            }
        }
        //角色等级达到60级
        if (roleLevel >= 60) {
            // A level of 60 or more also satisfies the level-10 check above, so one call can start
            // both event requests if neither is recorded yet.
            String levelEvent = Global.getInstance().getUser_id() + "*" + 60;
            if (!SDKInfo.getLevelEvent(context, levelEvent)) {
                EventStore(role_id, role_nick, level, server_id, server_name, "level_60", levelEvent);
            }
        }

        // sat/log is requested at most once per role id; the marker is written when the server
        // answers.
        if (SDKInfo.getFacebookRvJson(context, role_id) == 1) {//已经访问过，return
            return;
        }
        // App id "13" never requests sat/log.
        if (Global.getInstance().getAppId().equals("13")) {
            Log.v(TAG, "13 is not sat/log");
            return;

        }
        Log.v(TAG, "没访问过sat/log，尝试访问");
        try {
            // Example: with rv 30, level "35" requests sat/log and "20" does not; rv -1 disables
            // the request, and a non-numeric level throws and is silently caught.
            if (!TextUtils.isEmpty(role_id) && Integer.parseInt(level) >= Global.getInstance().getRv()
                    && Global.getInstance().getRv() != -1) {
                Log.v(TAG, "符合要求，请求sat/log");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> map = new HashMap<>();
                            map.put("app_id", Global.getInstance().getAppId());
                            map.put("channel_id", Global.getInstance().getChannel_id());
                            map.put("token", Global.getInstance().getToken());
                            map.put("user_id", Global.getInstance().getUser_id());
                            map.put("role_id", role_id);
                            // role_level is re-read from the role object, so it carries the same
                            // string that passed the rv check.
                            map.put("role_level", roleJson.optString("level", ""));

                            HttpRequest.sendPost(TzApi.SAT_LOG,
                                    AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.v(TAG, "返回：" + response);
                                            // The role is marked as done before the body is
                                            // parsed, so even an unparseable answer prevents
                                            // another request for this role.
                                            SDKInfo.setFacebookRvJson(context, role_id);
                                            try {
                                                JSONObject datas = new JSONObject(response).getJSONObject("data");
                                                int ape = datas.getInt("ape");
                                                String im = datas.getString("im");
                                                String gl = datas.getString("gl");
                                                // The score dialog appears only when ape is 1; im
                                                // and gl are passed to it as returned.
                                                if (ape == 1) {
                                                    new FbScoreDialog(context, im, gl).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String msg) {

                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }
                }).start();
            } else {
                Log.v(TAG, "不符合要求，role_id：" + role_id + "&level:" + level + "&rv:" + Global.getInstance().getRv());
            }
        } catch (Exception e) {

        }

    }

    /*
角色升级等数据存储记录
 */
    private void EventStore(String role_id, String role_nick, String level, String server_id, String server_name, String ident, String levelEvent) {

        // EventStore posts the level event to EVENT_STORE and, when the server answers with of 1,
        // logs the matching Facebook and Firebase events.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("app_id", Global.getInstance().getAppId());
                    map.put("channel_id", Global.getInstance().getChannel_id());
                    map.put("token", Global.getInstance().getToken());
                    map.put("user_id", Global.getInstance().getUser_id());
                    map.put("role_id", role_id);
                    map.put("role_nick", role_nick);
                    map.put("level", level);
                    map.put("server_id", server_id);
                    map.put("server_name", server_name);
                    map.put("ident", ident);

                    HttpRequest.sendPost(TzApi.EVENT_STORE, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject datas = new JSONObject(response).getJSONObject("data");
                                int of = datas.getInt("of");//返回of为1时才可进行以下操作
                                if (of == 1) {
                                    // ident selects the events: level_10 logs the
                                    // unlocked-achievement event, level_60 the start-trial event,
                                    // each with the same Firebase bundle of user id, level, role
                                    // id and nick.
                                    if (ident.equals("level_10")) {
                                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT);

                                        Bundle info = new Bundle();
                                        info.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                        info.putString("level", level);
                                        info.putString("role_id", role_id);
                                        info.putString("role_nick", role_nick);

                                        // mFirebaseAnalytics is the instance created in goToLogin.
                                        mFirebaseAnalytics.logEvent("level_10", info);
                                    } else if (ident.equals("level_60")) {
                                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                        logger.logEvent(AppEventsConstants.EVENT_NAME_START_TRIAL);

                                        Bundle info = new Bundle();
                                        info.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                        info.putString("level", level);
                                        info.putString("role_id", role_id);
                                        info.putString("role_nick", role_nick);

                                        mFirebaseAnalytics.logEvent("level_60", info);
                                    }
                                }
                                // The level event is recorded whenever data parses, even when of
                                // is not 1, so it is not sent again; a network failure or parse
                                // error leaves it unrecorded and a later roleUpGrade retries.
                                SDKInfo.setLevelEvent(context, levelEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                        }
                    });

                } catch (Exception e) {

                }
            }
        }).start();
    }


    /**
     * 注销
     */
    public void sdkLogOut() {

        // The floating ball is closed before CoreFuncUtil logs out.
        RoundView.getInstance().closeRoundView();//关闭悬浮球

        CoreFuncUtil.getInstance().logOut();

    }

    public void gameLogOut(LogOutCallBack logOutCall) {
        // Only stores the callback; sdkLogOut does not read it.
        this.logOutCall = logOutCall;
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Every result is handed to both the Facebook and the Google login helper, which each
        // decide whether the request code is theirs.
        FBUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上报接口调用日志
     *
     * @param type 传入的值必现为上报接口定义好的
     */
    public void sdkLog(int type) {
        // Sends the type with an empty extra string through the stored context, so init or
        // goToLogin must have run.
        SDKInfo.sdkLog(context, type, "");
    }


    /**
     * 自动登录
     *
     * @param context 上下文
     * @param list    登录用户信息
     */
    private void autoLogin(final Context context, final List<LoginInfo> list) {
        // Report codes 801 and 40 mark the start of auto-login before the API_INFO check of the
        // saved token.
        SDKInfo.sdkLog(context, 801, "");
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                // The saved first account's user id and token are sent as stored; the server's
                // answer decides whether they are still valid.
                map.put("user_id", list.get(0).getUser_id());
                map.put("token", list.get(0).getToken());
                map.put("app_id", Global.getInstance().getAppId());
                map.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        // User id and token are put into Global before parsing, so they are set
                        // even if the body lacks a field and parsing stops early.
                        Global.getInstance().setUser_id(list.get(0).getUser_id());
                        Global.getInstance().setToken(list.get(0).getToken());
                        try {
                            JSONObject datas = new JSONObject(response).getJSONObject("data");
                            int bind_phone = datas.getInt("bind_phone");
                            String phone = datas.getString("phone");
                            int is_account = datas.getInt("bind_account");
                            int is_fb = datas.getInt("bind_fb");
                            int is_google = datas.getInt("bind_google");
                            int reg_sdk_id = datas.getInt("reg_sdk_id");
                            String nick = datas.getString("nick");
                            String username = datas.getString("user_name");
                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(username);
                            // A fresh LoginInfo with the current time and the bind flags from the
                            // server is saved for the same user id.
                            LoginInfo info = new LoginInfo();
                            info.setUser_id(list.get(0).getUser_id());
                            info.setLogin_time(System.currentTimeMillis());
                            info.setIsAccount(is_account);
                            info.setIsFB(is_fb);
                            info.setIsGoogle(is_google);
                            info.setNick(nick);
                            info.setUsername(username);
                            UserDbHelper.getInstance().saveData(info);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKInfo.sdkLog(context, 802, "");
                        SDKInfo.sdkLog(context, 401, "");
                        // Whether or not parsing succeeded, the raw response and login callback go
                        // to AutoLoginDialog on the stored activity.
                        new AutoLoginDialog(activity, loginCall, response).show();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        SDKInfo.sdkLog(context, 803, "");
                        SDKInfo.sdkLog(context, 42, "");
                        // Error -6000 turns auto-login off and falls back to the manual dialog,
                        // bypassing the isLoginShow check in login(); any other error reports
                        // failure to the game instead.
                        if (errorCode == -6000) {
                            SDKInfo.setAutoLogin(context, false);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    loginDialog = new LoginDialog(activity);
                                    loginDialog.show();


                                }
                            });
                        } else {
                            // Non -6000 failures toast the message, call onLoginFailed once, clear
                            // the callback, report code 150 and turn auto-login off, so the next
                            // login goes to the manual dialog.
                            ToastUtil.toastLongMessage(context, msg);
                            if (loginCall != null) {
                                loginCall.onLoginFailed(msg);
                            }
                            setLoginCall(null);
                            SDKInfo.appLog(context, 150);
                            SDKInfo.setAutoLogin(context, false);
                        }
                    }
                });
            }
        }).start();
    }

    public void MPermission(Activity context) {
        // MPermission starts a 600 ms countdown on the main looper that calls initTwo early when
        // OnIdsAvalid turns true, otherwise when the countdown ends.
        SDKInfo.sdkLog(TzService.this.context, 731, "");
        // CountDownTimer needs a looper thread; posting to the main looper lets MPermission be
        // called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Ticks come every 200 ms over 600 ms, so OnIdsAvalid is checked a few times
                // before the fallback in onFinish.
                new CountDownTimer(600, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (OnIdsAvalid) {
                            // Cancelling first stops onFinish, so initTwo runs only once per
                            // countdown whichever path fires.
                            cancel();
                            initTwo();
                        }
                    }

                    @Override
                    public void onFinish() {
                        initTwo();
                    }
                }.start();
            }
        });


    }


    //头条上报
    public void getTt() {
        // Nothing is sent until Global has a channel id; init normally sets it before initTwo
        // calls this.
        if (!TextUtils.isEmpty(Global.getInstance().getChannel_id())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("imei", OtherUtils.getIMEI(context));
                        map.put("idfa", "");
                        map.put("android_id", Global.getInstance().getAndroidId());
                        map.put("oaid", Global.getInstance().getOaid());
                        map.put("oaid_two", Global.getOaid_two());
                        map.put("mac", Global.getInstance().getMac());
                        map.put("ua", System.getProperty("http.agent"));
                        map.put("uuid", OtherUtils.getUuid(context));
                        map.put("os", 0);//0=android
                        map.put("game_id", Global.getInstance().getAppId());
                        map.put("channel_id", Global.getInstance().getChannel_id());
                        map.put("ip", "");
                        map.put("phone_model", Global.getInstance().getPhoneModel());
                        map.put("af_cd", Global.getInstance().getAf_cd());
                        // The report is sent without a callback; only exceptions thrown while
                        // building or sending it are logged.
                        HttpRequest.sendPost(TzApi.LOG_TT, AppUtil.createLinkStringByGet(map));
                        Log.e(TAG, "tt上报：" + map.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "tt上报失败：" + e.getMessage());
                    }
                }
            }).start();
        }

    }

    //FireBase
    private void firebaseAnalyticsInit() {
        // Uses the stored context, which goToLogin has just set to the login activity.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    //获取yx配置
    public void yxCfg(final YxCfgCallBack callBack) {
        // Fetches YX_CFG for the current app id, channel id and device uuid on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("app_id", Global.getInstance().getAppId());
                map.put("channel_id", Global.getInstance().getChannel_id());
                map.put("uuid", OtherUtils.getUuid(context));

                HttpRequest.sendGet(TzApi.YX_CFG, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response string is passed through unparsed; on failure the
                        // callback is never called.
                        callBack.onYxCfgSuccess(response);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                });
            }
        }).start();
    }


    //设置自动登陆的开关
    public void setLoginState(boolean loginCut) {
        // Only stores the flag in Global; nothing in this class reads it.
        Global.getInstance().setLoginCut(loginCut);
    }

    /*
    登陆游戏调用FB
     */
    public void OpenFB(String role_id) {
        Log.e(TAG, "登录游戏调用,role_id:" + role_id);
        // Without an activity from goToLogin nothing is shown.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sideDialog = new SideDialog(activity);
                    // The side dialog opens in its "FB" state for the given role id, with 0 as the
                    // third argument.
                    sideDialog.setState("FB", role_id, 0);
                    sideDialog.show();
                }
            });

        }
    }

    //调起小窗
    protected void showDialog() {
        // Does nothing until goToLogin has stored an activity.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built once, with the activity current at that time, and reused
                    // on every later call.
                    if (dialog == null) {
                        // 创建等待弹窗
                        dialog = new SmallDialog(activity, activity.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "please_wait")));

                    }
                    dialog.show();
                }
            });

        }

    }

    //关闭小窗
    protected void closeDialog() {
        // Safe to call before showDialog has created the dialog; the null check then skips it.
        if (dialog != null)
            dialog.dismiss();
    }


    //订单回传
    public void uploadingOrder() {
        // Re-delivers stored purchase notifications: each entry is posted to its notify_url and,
        // once the server answers, removed from the stored list.
        try {
            // Stored entries are JSON strings joined by the separator string below; an empty store
            // means there is nothing to send.
            String order = SDKInfo.getOrderNotify(context);
            if (!TextUtils.isEmpty(order)) {
                // The separator must match the one used when entries are rejoined below, or stored
                // entries would merge.
                String[] order_notify = order.split("##,=,,##,!");
                List<String> orderNotifies = new ArrayList<>(Arrays.asList(order_notify));
                for (int i = 0; i < orderNotifies.size(); i++) {
                    try {
                        // An entry that is not valid JSON throws and the handler below clears the
                        // whole store, not just that entry.
                        JSONObject notify = new JSONObject(orderNotifies.get(i));
                        // Each entry is posted on its own thread, so the callbacks for different
                        // entries may finish in any order.
                        new Thread(() -> {
                            try {
                                    // A missing notify_url key throws and clears the whole store;
                                    // an empty one skips the post and leaves the entry stored.
                                    if (!TextUtils.isEmpty(notify.getString("notify_url"))) {
                                        Map<String, Object> param = new HashMap<String, Object>();
                                        // Only token and google_json are posted; the same two
                                        // values later identify the entry to remove.
                                        param.put("token", notify.get("token"));
                                        param.put("google_json", notify.get("google_json"));
                                        HttpRequest.sendPost(notify.getString("notify_url"), AppUtil.createLinkStringByGet(param), new CallBackUtil() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    //回调成功从本地清除缓存
                                                    String orderNotify = SDKInfo.getOrderNotify(context);
                                                    // The store is re-read rather than reusing the
                                                    // earlier split, so entries removed by other
                                                    // callbacks since then are not put back.
                                                    String[] order_notify = orderNotify.split("##,=,,##,!");
                                                    List<String> orderNotifies = new ArrayList<>(Arrays.asList(order_notify));
                                                    for (int j = 0; j < orderNotifies.size(); j++) {
                                                        try {
                                                            JSONObject json = new JSONObject(orderNotifies.get(j));
                                                            // An entry matches only when both token and
                                                            // google_json equal those of the notification just
                                                            // delivered.
                                                            if (notify.get("token").equals(json.optString("token")) && notify.get("google_json").equals(json.optString("google_json"))) {
                                                                orderNotifies.remove(j);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    //回传以后重新存储
                                                    String orderStr = "";
                                                    // Rejoins the remaining entries with the separator
                                                    // between them: ["a","b","c"] becomes "a" sep "b"
                                                    // sep "c", a single entry is stored as is, and an
                                                    // empty list stores "".
                                                    for (int i = 0; i < orderNotifies.size(); i++) {
                                                        if (orderNotifies.size() > 1) {
                                                            if (i < orderNotifies.size() - 1) {
                                                                orderStr += orderNotifies.get(i) + "##,=,,##,!";
                                                            } else {
                                                                orderStr += orderNotifies.get(i);
                                                            }
                                                        } else {
                                                            orderStr += orderNotifies.get(i);
                                                        }
                                                    }
                                                    Log.d(TAG, "回传以后存储的：" + orderStr);
                                                    SDKInfo.setOrderNotify(TzService.getInstance().context, orderStr);
                                                    // Report code 915 carries the delivered google_json.
                                                    SDKInfo.sdkLog(TzService.getInstance().context, 915, String.valueOf(notify.get("google_json")));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg) {
                                                try {
                                                    // An error code of 0 keeps the entry for a later
                                                    // call; any other code removes it the same way as a
                                                    // success.
                                                    if (errorCode != 0) {
                                                        //回传失败从本地清除缓存
                                                        String orderNotify = SDKInfo.getOrderNotify(TzService.getInstance().context);
                                                        String[] order_notify = orderNotify.split("##,=,,##,!");
                                                        List<String> orderNotifies = new ArrayList<>(Arrays.asList(order_notify));
                                                        for (int j = 0; j < orderNotifies.size(); j++) {
                                                            try {
                                                                JSONObject json = new JSONObject(orderNotifies.get(j));
                                                                if (notify.get("token").equals(json.optString("token")) && notify.get("google_json").equals(json.optString("google_json"))) {
                                                                    orderNotifies.remove(j);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        //回传以后重新存储
                                                        String orderStr = "";
                                                        for (int i = 0; i < orderNotifies.size(); i++) {
                                                            if (orderNotifies.size() > 1) {
                                                                if (i < orderNotifies.size() - 1) {
                                                                    orderStr += orderNotifies.get(i) + "##,=,,##,!";
                                                                } else {
                                                                    orderStr += orderNotifies.get(i);
                                                                }
                                                            } else {
                                                                orderStr += orderNotifies.get(i);
                                                            }
                                                        }
                                                        Log.d(TAG, "回传失败原因：" + msg + ",回传以后存储的：" + orderStr);
                                                        SDKInfo.setOrderNotify(TzService.getInstance().context, orderStr);
                                                    }
                                                    // Report code 916 is sent for every failure,
                                                    // including code 0, with the google_json, code and
                                                    // message.
                                                    SDKInfo.sdkLog(TzService.getInstance().context, 916, notify.get("google_json") + ";Error:" + errorCode + ";errorMsg" + msg);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }catch(Exception e){
                                    // Any exception while sending an entry clears every stored
                                    // notification.
                                    Log.v("ralvenorSdk","异常，清空OrderNotify数据1");
                                    SDKInfo.setOrderNotify(getInstance().context, "");
                                    e.printStackTrace();
                                }
                            }).start();


                        } catch(Exception e){
                        // Reached when an entry cannot be parsed; the store is cleared but the
                        // loop goes on with the entries already split.
                        e.printStackTrace();
                        Log.v("ralvenorSdk","异常，清空OrderNotify数据2");
                        SDKInfo.setOrderNotify(getInstance().context, "");
                    }
                }
            }
            } catch(
            Exception e)

            {
                // An error outside the per-entry handling, such as while reading or splitting the
                // store, also clears it.
                e.printStackTrace();
                Log.v("ralvenorSdk", "异常，清空OrderNotify数据3");
                SDKInfo.setOrderNotify(getInstance().context, "");

            }


    }

    //查询谷歌支付消耗
    public void uploadConsume() {
        // The google_play_init resource is optional; a zero id means it is absent and billing
        // starts.
        int google_play_init = FileUtil.getResIdFromFileName(activity, "string", "google_play_init");
        String checkStatus = null;
        if (google_play_init > 0) {
            checkStatus = activity.getResources().getString(google_play_init);
        }
        // A value of "1" skips Google billing entirely; any other value or no resource creates the
        // billing client, sets the activity and queries purchases, in that order.
        if (checkStatus != null && checkStatus.equals("1")) {
            //不支持谷歌，不初始化谷歌
        } else {
            PlatformLogHelper.v(TAG, "允许谷歌初始化");
            //获取消耗
            GoogleUtil.getInstance().createBilling();
            // Uses the activity stored by goToLogin, so that call has to come first.
            GoogleUtil.getInstance().setState(getInstance().activity, false);
            GoogleUtil.getInstance().queryPayment();
        }

    }

    /**
     * Empty lifecycle hook; pausing changes no state here.
     */
    public void onPause() {

    }

    /**
     * Empty lifecycle hook; the context argument is not used.
     */
    public void onResume(Context activity) {

    }

    /**
     * Starts the anti-addiction check once per process, with the activity its reminders show on.
     */
    public void startAddictionCheck(Activity activity) {
        // Later calls with another activity are ignored while the first timer exists, so reminders
        // keep using the first activity.
        if (addictionTimer == null) {
            addictionTimer = new Timer();
            // Delay 0 runs the first Tasks check at once on the Timer's own background thread,
            // then every 300,000 ms.
            addictionTimer.schedule(new Tasks(activity), 0, ADDICTION_CHECK_PERIOD);
        }
    }

    public void setRoundView(int x, int y) {
        // Passes the coordinates straight to the floating ball.
        RoundView.getInstance().setRoundView(x, y);
    }

}
