/*
 * Shows a short auto-login banner for a returning user and, during construction, completes the
 * login: the game's success callback fires, the session is marked logged in and follow-up services
 * start. initView builds the orientation-specific layout, picks an icon from the stored login
 * record and starts a countdown that closes the banner, while the switch link logs the user out
 * instead. loginCall then runs a version check whose reply may open a forced or optional upgrade
 * prompt. The context must be an Activity, since loginCall casts it, and shared state comes from
 * the Global and TzService singletons.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {

    private CountDownTimer countDownTimer;
    private TextView tvUsername;
    private ImageView ivTypeIcon;
    private TextView tv_time;
    private TextView tv_qiehuan;
    /**
     * Read and then decremented on each tick, so the first tick shows 3.
     */
    private int countDown = 3;
    private Context context;
    /**
     * Receives the user id and token as soon as the dialog is built, before it is shown.
     */
    private LoginCallBack loginCall;
    private String result;

    public AutoLoginDialog(Context context,LoginCallBack loginCall,String result) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
        this.loginCall = loginCall;
        this.result = result;
        this.context = context;
        // initView runs before loginCall, so the countdown starts here rather than in show; a
        // dialog built but never shown still completes login and marks first login when the timer
        // ends.
        initView();
        loginCall();
    }

    private void initView() {
        int screenOrientation = context.getResources().getConfiguration().orientation;
        // 横屏
        View inflate = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_auto_login"), null);
        View view ;
        // Any value other than portrait, including an undefined orientation, uses the landscape
        // layout.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_auto_login_portraits"), null);
        } else {
            // 横屏
            view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "tz_auto_login"), null);
        }
        // Both layouts must define these ids; findViewById returns null for a missing one and the
        // later setText or listener calls would throw.
        ivTypeIcon = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_type_icon"));
        tvUsername = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_username"));
        tv_time = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_time"));
        tv_qiehuan = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_qiehuan"));

        setContentView(view);

        //竖屏
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // With TOP gravity, y is the distance from the top edge, placing the banner 200 px
            // down.
            lp.y = 200;  //设置y坐标
            getWindow().setAttributes(lp);
        }else {
            //横屏
            getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // With CENTER gravity, y offsets from the center, so -300 lifts the banner 300 px
            // above it.
            lp.y = -300;  //设置y坐标
            getWindow().setAttributes(lp);
        }

        // Outside touches don't close the banner; the timer or the switch link does.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));

        Window window = getWindow();

        // 设置屏幕的刘海区域
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置刘海区的模式
            WindowManager.LayoutParams lp = window.getAttributes();
            // From Android P the window may extend into a display cutout on the short edges; older
            // versions skip this block.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // 当前窗口沉浸顶部状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // The icon comes from the stored record for the current user id; with no record the
        // layout's default image stays.
        LoginInfo loginInfo = UserDbHelper.getInstance().getAccountData(Global.getInstance().getUser_id());
        if (loginInfo != null) {
            // Account login wins over social flags: isAccount 1, or both username and password
            // present, gives the user icon even if isFB is 1; otherwise Facebook, then Google,
            // then visitor.
            if (loginInfo.getIsAccount() == 1 || (!TextUtils.isEmpty(loginInfo.getUsername()) && !TextUtils.isEmpty(loginInfo.getPassword()))) {
                ivTypeIcon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_user_icon")));
            } else {
                if (loginInfo.getIsFB() == 1) {
                    ivTypeIcon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_facebook_icon")));
                } else if(loginInfo.getIsGoogle() == 1){
                    ivTypeIcon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "ralvenor_login_google")));
                } else {
                    ivTypeIcon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_visitor_icon")));
                }
            }
        }

        // Falls back to the nickname when the user name is empty.
        tvUsername.setText(TextUtils.isEmpty(Global.getInstance().getUserName())?Global.getInstance().getNick(): Global.getInstance().getUserName());

        // 3030 ms with 1000 ms ticks: the first tick fires at start showing 3, and each later tick
        // shows one less until onFinish.
        countDownTimer = new CountDownTimer(3030, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_time.setText(countDown--+context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_daojishi_miao")));
            }
            @Override
            public void onFinish() {
                // A normal finish closes the banner and marks first login.
                dismiss();
                SDKInfo.sdkLog(context,814,"");
                SDKInfo.appLog(context,140);
                Global.getInstance().setFirstLogin(true);
            }
        }.start();

        tv_qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKInfo.sdkLog(context,813,"");
                // The flag is set before the logout callback runs, so that callback already sees
                // it.
                Global.getInstance().setLoginConstraint(true);
                TzService.getInstance().getLogOutCall().onLogOut();
                dismiss();
                // Cancelling keeps onFinish from later marking first login for a user who has
                // switched away.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        SDKInfo.sdkLog(context,812,"");
    }

    private void loginCall() {
        // A null callback is skipped, but the session is still marked logged in and the services
        // below still start.
        if (null != loginCall) {
            //回调,play=》game
            loginCall.onLoginSuccess(Global.getInstance().getUser_id(), Global.getInstance().getToken());
        }
        //置空登录回调
        TzService.getInstance().setLoginCall(null);
        Global.getInstance().setLoginState(true);
        // This cast and the one for RoundView need the dialog's context to be an Activity; any
        // other Context throws ClassCastException here.
        TzService.getInstance().startAddictionCheck((Activity) context);
        TzService.getInstance().uploadingOrder();
        TzService.getInstance().uploadConsume();
        RoundView.getInstance().showRoundView((Activity)context);
        // The parameters are read from Global when the thread runs, not when the dialog is built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap.put("user_id", Global.getInstance().getUser_id());
                stringObjectMap.put("token", Global.getInstance().getToken());
                stringObjectMap.put("app_id", Global.getInstance().getAppId());
                stringObjectMap.put("channel_id", Global.getInstance().getChannel_id());
                stringObjectMap.put("vr", OtherUtils.getVersion(context));
                HttpRequest.sendPost(TzApi.VR_CG, AppUtil.createLinkStringByGet(stringObjectMap), new CallBackUtil() {

                    @Override
                    public void onFailure(int code,String msg) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // A response without "data" or "vr_info" throws JSONException here.
                            // That is caught below, and no prompt appears.
                            JSONObject data = responseObject.getJSONObject("data");
                            JSONObject vrInfo = data.getJSONObject("vr_info");

                            // optInt gives 0 when up_req is missing, so only 1 and 2 lead to a
                            // prompt.
                            int up_req = vrInfo.optInt("up_req");
                            // The forced prompt has no repeat guard: each auto-login with up_req 1
                            // builds a new one, and its only other choice exits the game.
                            if (up_req == 1) {
                                //1强制更新
                                String qz_up = vrInfo.optString("qz_up");//提示文字
                                String hr = vrInfo.optString("hr");//地址
                                PopUpWindowAlertDialog.Builder pBuilder = new PopUpWindowAlertDialog.Builder(context);
                                pBuilder.setMessage(qz_up, 18);
                                pBuilder.setTitle(null, 0);
                                pBuilder.setPositiveButton(context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_immediately_upgrade")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        // Upgrade opens hr with whatever app handles ACTION_VIEW
                                        // for that URI.
                                        Uri content_url = Uri.parse(hr);
                                        intent.setData(content_url);
                                        context.startActivity(intent);
                                    }
                                });
                                pBuilder.setNegativeButton(context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "ralvenor_exit_game")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //退出游戏
                                        TzService.getInstance().getLogOutCall().doExitGame();
                                    }
                                });
                                pBuilder.create();
                            } else if (up_req == 2) {
                                //2可选更新
                                if (!isUpgrade) {//避免弹窗弹出多次
                                    // Static and set before the user answers, so the optional
                                    // prompt appears at most once per process, even across
                                    // dialogs.
                                    isUpgrade = true;
                                    String kx_up = vrInfo.optString("kx_up");//提示文字
                                    String hr = vrInfo.optString("hr");//地址
                                    PopUpWindowAlertDialog.Builder pBuilder = new PopUpWindowAlertDialog.Builder(context);
                                    pBuilder.setMessage(kx_up, 18);
                                    pBuilder.setTitle(null, 0);
                                    pBuilder.setPositiveButton(context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_immediately_upgrade")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(hr);
                                            intent.setData(content_url);
                                            context.startActivity(intent);
                                        }
                                    });
                                    pBuilder.setNegativeButton(context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_later_upgrade")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    pBuilder.create();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Static fields are initialised when the class loads, so this starts false before any dialog
     * exists.
     */
    private static boolean isUpgrade;//避免弹窗弹出多次

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is the Dialog default.
        return super.onKeyDown(keyCode, event);
    }
}
