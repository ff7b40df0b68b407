/*
 * Runs the phone-number and SMS-code login screen. bindView looks up the views, and setListener
 * then wires them: the SMS button posts the number to TzApi.SMS_SEND and starts a 60-second resend
 * countdown; the login button posts the number and code to TzApi.LOGIN_URL and stores the returned
 * token and user fields in Global. realName then uses that token to fetch the account details,
 * enables auto login, saves a LoginInfo row and closes the login dialog. The isClick flag, shared
 * by the SMS button and the countdown, gates resends, and xyAgree gates login.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.NetWorkUtils;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneView extends BaseView {
    private ImageView iv_back;
    private TextView tv_xieyi;
    private EditText editPhone,editPwd;
    private Button tzLogin;
    private Button btnSms;

    private ImageView ivXieyiAgree;

    private LinearLayout li_pwd;

    /**
     * True while a code may be requested. It turns false only once an SMS send succeeds, and back
     * to true when the countdown ends or the view is detached.
     */
    private boolean isClick = true;
    /**
     * Starts true and is flipped by the agreement icon. While it is false, login taps do nothing
     * and show no message.
     */
    private boolean xyAgree = true;

    /**
     * Counts 60,000 ms in 1,000 ms steps, relabelling btnSms each tick until onFinish restores it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished != 0) {
                // Integer division truncates, so a tick at 42,700 ms shows 42 between the two
                // label strings.
                btnSms.setText(getResources().getString(getResId("string", "tz_text_miao_one")) + millisUntilFinished / 1000 + getResources().getString(getResId("string", "text_miao_two")));
            }
        }
        @Override
        public void onFinish() {
            // The original label comes back, and isClick re-enables the SMS button.
            btnSms.setText(getResources().getString(getResId("string", "tz_verification_gain")));
            isClick = true;
        }
    };

    public LoginPhoneView(Context context) {
        super(context);
    }

    public LoginPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
    }

    @Override
    public void bindView() {
        // Every view used later is looked up inside this inflated layout. setListener and onStart
        // dereference these fields, so bindView has to run first.
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_phone"), this);
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        tv_xieyi = (TextView) findViewById(getResId("id", "tv_xieyi"));
        btnSms = (Button) findViewById(getResId("id", "btn_sms"));
        editPhone = findViewById(getResId("id", "edit_phone"));
        ivXieyiAgree = findViewById(getResId("id", "iv_xieyi_agree"));
        tzLogin = findViewById(getResId("id","tz_login"));

        editPwd = findViewById(getResId("id","edit_pwd"));
        li_pwd = findViewById(getResId("id","li_pwd"));
    }

    @Override
    public void setListener() {
        // The code field's container swaps between a selected and a normal background as focus
        // enters or leaves the field.
        editPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable","login_m_edit_sl")));
                }else {
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable","login_m_edit_bg")));
                }
            }
        });

        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When goBack reports false, the whole login flow is closed instead: an animation
                // plays, the view stops, the MiddleManager stack is cleared and the dialog is
                // dismissed.
                if (!MiddleManager.getInstance().goBack()) {
                    Animation goBackAnim = AnimationUtils.loadAnimation(getContext(), FileUtil.getResIdFromFileName(getContext(), "anim", "ia_view_goback"));
                    getChild().startAnimation(goBackAnim);
                    onStop();
                    MiddleManager.getInstance().clear();
                    // Dismissal runs 300 ms after the animation starts, on a Handler for the
                    // current thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only when TzService holds one.
                            if (TzService.getInstance().loginDialog != null) {
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        }
                    },300);
                }
            }
        });
        tv_xieyi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs event 850, then opens XieYiView with the registration agreement URL under
                // the key "url".
                SDKInfo.sdkLog(context, 850, "");
                Bundle bun = new Bundle();
                bun.putString("url", Global.getInstance().getRegister_agreement_url());
                MiddleManager.getInstance().changeUI(XieYiView.class,bun);
            }
        });
        btnSms.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View view) {
                // Taps during the countdown are ignored.
                if (!isClick) {
                    return;
                }
                final String phone_num = editPhone.getText().toString().trim();

                // Only emptiness is checked after trimming, so any non-blank text is sent as the
                // number.
                if (phone_num.length() == 0) {
                    ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_phone_input")));
                    return;
                }
                // A progress dialog opens before the request, and both callbacks close it.
                showDialog();
                SDKInfo.sdkLog(context, 15, "");
                //获取验证码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        paramsMap.put("phone_num", phone_num);
                        // The single phone_num parameter is encoded by createLinkStringByGet into
                        // the request body string.
                        HttpRequest.sendPost(TzApi.SMS_SEND, AppUtil.createLinkStringByGet(paramsMap), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                // post queues this work on the view's UI thread, where the timer
                                // start, label changes and focus change run.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_verification_sent")));
                                        // Starting the timer and clearing isClick together block a
                                        // new request for 60 s.
                                        countDownTimer.start();
                                        isClick = false;
                                        SDKInfo.sdkLog(context, 16, "");
                                        closeDialog();
                                        // Moving focus to the code field also fires the focus
                                        // listener above, so li_pwd switches to its selected
                                        // background.
                                        editPwd.requestFocus();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.toastLongMessage(context, message);
                                SDKInfo.sdkLog(context, 17, "");
                                closeDialog();
                            }
                        });
                    }
                }).start();
            }
        });
        tzLogin.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View view) {
                // Login proceeds only while the agreement is accepted.
                if (xyAgree) {
                    final String phone_num = editPhone.getText().toString().trim();
                    if (phone_num.length() == 0) {
                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_phone_input")));
                        return;
                    }
                    // editPwd holds the SMS code, which is sent as "token". uid carries the phone
                    // number.
                    final String verification = editPwd.getText().toString().trim();
                    if (verification.length() == 0) {
                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_verification_input")));
                        return;
                    }
                    SDKInfo.sdkLog(context, 830, "");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            // sdk is fixed to "phone". ext, ad_id, create_unique and system are
                            // always sent empty.
                            paramsMap.put("sdk", "phone");
                            paramsMap.put("app_id", Global.getInstance().getAppId());
                            paramsMap.put("channel_id", Global.getInstance().getChannel_id());
                            paramsMap.put("uid", phone_num);
                            paramsMap.put("token", verification);
                            paramsMap.put("ext", "");
                            paramsMap.put("imei_idfa", OtherUtils.getIMEI(context));
                            paramsMap.put("phone_model", Global.getInstance().getPhoneModel());
                            paramsMap.put("sys_ver", Global.getInstance().getSysVer());
                            paramsMap.put("platform", "android");
                            paramsMap.put("ad_id", "");
                            paramsMap.put("create_unique", "");
                            paramsMap.put("system", "");
                            paramsMap.put("network", NetWorkUtils.getAPNType(context));
                            paramsMap.put("uuid", OtherUtils.getUuid(context));
                            HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(paramsMap), new CallBackUtil() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // token and user_id are read with get* and throw if
                                        // absent. The catch reports that as a failure, so the user
                                        // sees the message and account info is not loaded.
                                        String token = jsonObject.getJSONObject("data").getString("token");
                                        String userId = jsonObject.getJSONObject("data").getString("user_id");
                                        // optInt defaults to 0, so a missing is_new counts as an
                                        // existing user. optJSONObject is non-null here because
                                        // getJSONObject("data") already succeeded.
                                        int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                        String nick = jsonObject.optJSONObject("data").optString("nick");
                                        String userName = jsonObject.optJSONObject("data").optString("name");
                                        // Only a new account logs registration events, to the
                                        // Facebook App Events logger and to the analytics instance
                                        // on TzService with the user id.
                                        if (is_new == 1) {
                                            AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("UserId", String.valueOf(userId));
                                            TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
                                        }
                                        // All Global writes come after every throwing read, so a
                                        // JSON failure leaves Global untouched. They must also
                                        // precede realName, which reads user_id and token from
                                        // Global.
                                        Global.getInstance().setIs_new(is_new);
                                        Global.getInstance().setToken(token);
                                        Global.getInstance().setUser_id(userId);
                                        Global.getInstance().setNick(nick);
                                        Global.getInstance().setUserName(userName);

                                        // Logs events 831 and 31, then fetches the account
                                        // details, passing the typed number along to be saved as
                                        // the username.
                                        SDKInfo.sdkLog(context, 831, "");
                                        SDKInfo.sdkLog(context, 31, "");
                                        //调用个人信息接口
                                        realName(phone_num);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onFailure(0, ErrorService.getErrorMsg(e));
                                    }
                                }
                                @Override
                                public void onFailure(int code, String message) {
                                    SDKInfo.sdkLog(context, 832, "");
                                    SDKInfo.sdkLog(context, 32, "");
                                    // Only logs events 832 and 32 and toasts the message; no view
                                    // state changes.
                                    ToastUtil.toastLongMessage(activity, message);
                                }
                            });
                        }
                    }).start();

                }
            }
        });
        ivXieyiAgree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and button background change first, and then xyAgree flips. A grey
                // button means not accepted, and red means accepted.
                if (xyAgree){
                    ivXieyiAgree.setImageDrawable(getResources().getDrawable(getResId("drawable", "btn_zhuce_xieyi")));
                    tzLogin.setBackground(getResources().getDrawable(getResId("drawable","grey_btn_style")));
                }else {
                    ivXieyiAgree.setImageDrawable(getResources().getDrawable(getResId("drawable", "btn_zhuce_xieyi_xuanzhong")));
                    tzLogin.setBackground(getResources().getDrawable(getResId("drawable","ralvenor_roundbackground_red")));
                }
                xyAgree = !xyAgree;
            }
        });
    }
    @Override
    public void setFind() {

    }
    @Override
    public void onStart() {
        // A phone number passed in the bundle under "phone" pre-fills the number field.
        if (bundle != null && bundle.containsKey("phone")){
            editPhone.setText(bundle.getString("phone"));
        }
        SDKInfo.sdkLog(context, 808, "");
    }
    @Override
    public void onStop() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer and resetting isClick lets the SMS button work again if the view is
        // shown later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isClick = true;
        }
    }

    /**
     * Requires the token and user_id that the login response stored in Global. Logs event 40
     * before the request and 41 on any response.
     */
    public void realName(final String phone_num){
        SDKInfo.sdkLog(context,40,"");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> paramsMap = new HashMap<String,Object>();
                paramsMap.put("user_id", Global.getInstance().getUser_id());
                paramsMap.put("token",Global.getInstance().getToken());
                paramsMap.put("app_id",Global.getInstance().getAppId());
                paramsMap.put("channel_id",Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(paramsMap), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(context,41,"");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Every field here is required. One missing key throws and is shown as a
                            // failure, so auto login is not enabled, nothing is saved and the login
                            // dialog stays open.
                            final int bind_phone = data.getInt("bind_phone");
                            final String phone = data.getString("phone");
                            final int bind_account = data.getInt("bind_account");
                            final int bind_fb = data.getInt("bind_fb");
                            final int bind_google = data.getInt("bind_google");
                            final int reg_sdk_id = data.getInt("reg_sdk_id");
                            String nick = data.getString("nick");
                            String user_name = data.getString("user_name");

                            // Only bind_phone, phone, reg_sdk_id, nick and user name go to Global.
                            // The account, FB and Google bind flags are kept only in the saved
                            // LoginInfo.
                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(user_name);
                            // 设置可以自动登录
                            SDKInfo.setAutoLogin(context,true);

                            // The username saved is the number typed on this screen, not the phone
                            // returned by the server. login_time is the current epoch
                            // milliseconds.
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setUsername(phone_num);
                            loginInfo.setToken(Global.getInstance().getToken());
                            loginInfo.setSdk("phone");
                            loginInfo.setIsAccount(bind_account);
                            loginInfo.setIsFB(bind_fb);
                            loginInfo.setIsGoogle(bind_google);
                            loginInfo.setNick(nick);
                            loginInfo.setUser_id(Global.getInstance().getUser_id());
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            UserDbHelper.getInstance().saveData(loginInfo);
                            // The auto-login dialog is built on TzService's activity with the
                            // registered login callback and the raw response, and shown only when
                            // such a callback exists.
                            if (TzService.getInstance().getLoginCall() != null) {
                                AutoLoginDialog autoLoginDialog = new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), response);
                                autoLoginDialog.show();
                            }
                            // 关闭登录页面
                            if (TzService.getInstance().loginDialog != null){
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            onFailure(0, ErrorService.getErrorMsg(e));
                        }
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the event is logged and the message shown. The token from the
                        // login step stays in Global and the login dialog remains open.
                        SDKInfo.sdkLog(context,42,"");
                        ToastUtil.toastLongMessage(activity, message);
                    }
                });
            }
        }).start();
    }
}
