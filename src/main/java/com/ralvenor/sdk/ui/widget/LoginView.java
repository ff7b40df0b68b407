/*
 * Builds the SDK's main login screen and runs four ways to sign in: typed account and password,
 * guest quick play, Facebook and Google, plus links to register, password recovery and phone
 * login. bindView inflates a portrait or landscape layout, finds every child view and decides
 * which entry points are visible from string resources, Global flags and a manifest meta-data
 * value; setListener then wires the handlers, so bindView must run first or the fields are still
 * null. Each sign-in path builds a near-identical parameter map on a new thread and posts it to
 * TzApi.LOGIN_URL; on success it writes token, user id, nick, name and is_new into the Global
 * singleton, closes the loading dialog and calls realName. realName reads those Global values
 * back, fetches account details from TzApi.API_INFO, saves a LoginInfo row through UserDbHelper
 * and, if a login callback is registered in TzService, shows an AutoLoginDialog with the raw
 * response before dismissing the login dialog.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyButton;
import com.ralvenor.sdk.ui.view.MyImageView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.GoogleLoginUtil;
import com.ralvenor.sdk.utils.NetWorkUtils;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录页面（账号登录，快速游戏，手机登录）
 */
public class LoginView extends BaseView {
    /**
     * Opens LoginVisitorView in register mode; the listener passes isSpeed=false in the bundle.
     */
    private MyButton tvUsernameRegister;
    /**
     * Guest quick-play row; its final visibility is decided by Global's no_account flag at the end
     * of bindView.
     */
    private LinearLayout liVisitor;
    private TextView findPwd;
    private LinearLayout liPhoneLogin;
    private LinearLayout li_google_login;
    /**
     * google_login_btn is the large Google button and li_google_login the small row; bindView
     * shows at most one of the two.
     */
    private MyButton btnLoginMain,google_login_btn;
    /**
     * ivClear cancels login and closes the dialog; iv_back returns to the previous screen through
     * MiddleManager. onStart decides which of them are shown.
     */
    private ImageView ivClear,iv_back;
    private EditText editUser, editPassword;
    private ImageButton pwd_hide;
    /**
     * True while the password is masked; it starts true to match the PasswordTransformationMethod
     * set in bindView, and each tap on pwd_hide flips it.
     */
    private boolean pwdHide=true;
    /**
     * Copied from the start bundle in onStart; when true, both the back and the close icons are
     * hidden.
     */
    private boolean isBackHide = false;
    /**
     * Image buttons inside the guest, Facebook and Google rows; the click handlers sit on these
     * images, not on the surrounding rows.
     */
    private MyImageView iv_visitor,iv_fb,iv_google;
    /**
     * li_pwd is the frame around the password field whose background follows focus; li_login_fb is
     * the Facebook row toggled by Global's lg_fb flag.
     */
    private LinearLayout li_pwd,li_other_login,li_login_fb;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills in a username and clears the password so a password typed for another account is not
     * reused. editUser is only set in bindView, so this must be called after it.
     */
    public void setEditUser(String username){
        editUser.setText(username);
        editPassword.setText("");
    }

    /**
     * Intentionally empty; all view setup happens in bindView, which the base class is expected to
     * call.
     */
    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        // Portrait devices get the portrait layout and every other orientation gets the landscape
        // one. Because `this` is passed as root, the layout is attached to this view and inflate
        // returns this view, which is stored in showInMiddle.
        if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            showInMiddle = LayoutInflater.from(context)
                    .inflate(getResId("layout", "ralvenor_login_main_portrait"), this);
        }else{
            showInMiddle = LayoutInflater.from(context)
                    .inflate(getResId("layout", "ralvenor_login_main"), this);
        }

        // Every id is resolved by name through getResId, so each lookup depends on the chosen
        // layout defining an id with that exact name.
        tvUsernameRegister = (MyButton) findViewById(getResId("id", "tv_username_register"));
        ivClear = (ImageView) findViewById(getResId("id", "iv_clear"));
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        liVisitor = (LinearLayout) findViewById(getResId("id", "li_visitor"));
        findPwd =(TextView) findViewById(getResId("id", "find_pwd"));
        liPhoneLogin =(LinearLayout) findViewById(getResId("id", "li_phone_login"));
        li_google_login = (LinearLayout) findViewById(getResId("id", "li_google_login"));
        iv_visitor = (MyImageView) findViewById(getResId("id", "image_visitor"));
        iv_fb = (MyImageView) findViewById(getResId("id", "image_fb"));
        iv_google = (MyImageView) findViewById(getResId("id", "image_google"));
        btnLoginMain = (MyButton) findViewById(getResId("id", "tz_login_main"));
        editUser = (EditText) findViewById(getResId("id", "edit_user"));
        editPassword = (EditText) findViewById(getResId("id", "edit_pwd"));
        //设置密码隐藏
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_hide=(ImageButton)findViewById(getResId("id", "pwd_hide"));
        li_pwd=(LinearLayout) findViewById(getResId("id", "li_pwd"));
        li_other_login=(LinearLayout) findViewById(getResId("id", "li_other_login"));
        li_login_fb = (LinearLayout) findViewById(getResId("id", "li_login_fb"));
        google_login_btn = (MyButton)findViewById(getResId("id", "google_login_btn"));

        // Only the exact string "true" shows the guest row; any other text hides it. The
        // no_account check at the end of this method sets liVisitor again, so that later check
        // decides the visibility that remains.
        String speedGame = getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_speed_game"));
        if (speedGame != null && speedGame.equals("true")) {
            liVisitor.setVisibility(View.VISIBLE);
        }else{
            liVisitor.setVisibility(View.GONE);
        }
        // Phone login follows the tz_phone_game string the same way: "true" shows the row and
        // anything else hides it.
        String phoneGame = getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_phone_game"));
        if (phoneGame != null && phoneGame.equals("true")) {
            liPhoneLogin.setVisibility(View.VISIBLE);
        }else{
            liPhoneLogin.setVisibility(View.GONE);
        }

        // The Facebook row is shown only when Global's lg_fb equals 1; 0 or any other value hides
        // it.
        if(Global.getInstance().getLg_fb() == 1){
            li_login_fb.setVisibility(View.VISIBLE);
        }else{
            li_login_fb.setVisibility(View.GONE);
        }
        // With Google enabled (lg_google == 1), meta-data IS_GOOGLE_RECOMMEND equal to "1" shows
        // the large button and hides the row; any other value does the reverse. With Google
        // disabled, both are hidden. For example, lg_google=1 with meta-data "0" shows only
        // li_google_login.
        if(Global.getInstance().getLg_google() == 1){
            if(FileUtil.getMetaData(context,"IS_GOOGLE_RECOMMEND").equals("1")){
                google_login_btn.setVisibility(View.VISIBLE);
                li_google_login.setVisibility(View.GONE);
            }else {
                li_google_login.setVisibility(View.VISIBLE);
                google_login_btn.setVisibility(View.GONE);
            }
        }else{
            li_google_login.setVisibility(View.GONE);
            google_login_btn.setVisibility(View.GONE);
        }
        // Overrides the tz_speed_game result above: a guest row appears only when no_account is 1,
        // whatever the string resource says.
        if(Global.getInstance().getNo_account() == 1){
            liVisitor.setVisibility(View.VISIBLE);
        }else{
            liVisitor.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; the view lookups that a find step would hold are already done in bindView.
     */
    @Override
    public void setFind() {

    }

    /**
     * Attaches handlers to the fields found in bindView; calling this first would dereference null
     * views.
     */
    @Override
    public void setListener() {
        // Swaps the password frame's drawable between the selected and normal backgrounds as focus
        // enters or leaves the password field.
        editPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_sl")));
                }else{
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_bg")));
                }
            }
        });
        //关闭
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // Tells the host the login was cancelled, then clears the stored callback so it fires
            // only once; the appLog event is recorded only when a callback was present. The login
            // dialog is dismissed in either case.
            LoginCallBack callBack = TzService.getInstance().getLoginCall();
            if(callBack!=null){
                callBack.onLoginCancel();
                TzService.getInstance().setLoginCall(null);
                SDKInfo.appLog(context,160);
            }

            if (TzService.getInstance().loginDialog != null) {
                TzService.getInstance().loginDialog.dialogDismiss();
            }
            }
        });
        //隐藏/显示密码
        pwd_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When masked, switching to HideReturnsTransformationMethod shows the plain text
                // and the icon changes to the "show" drawable; otherwise masking and the "hide"
                // icon are restored. The flag flips only after the change, so it always describes
                // the state just set.
                if(pwdHide){
                    //明文
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable","login_pwd_show")));
                }else{
                    //密文
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable","login_pwd_hide")));
                }
                pwdHide=!pwdHide;
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiddleManager.getInstance().goBack();
            }
        });

        // CustomClickListener routes ordinary taps to onSingleClick and rapid repeats to
        // onFastClick, which is empty here, so repeated taps start no extra requests. No loading
        // dialog is shown before this request, but both outcomes still call closeDialog.
        iv_visitor.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context,9,"");
                //点击快速游戏
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Guest login sends sdk "account_nap" and ext "nap" with no uid or token;
                        // the device identifiers stand in for credentials. Here create_unique
                        // carries the advertising id from OtherUtils.getAdId, while ad_id stays
                        // empty.
                        Map<String, Object> params = new HashMap<>();
                        params.put("sdk", "account_nap");
                        params.put("app_id", Global.getInstance().getAppId());
                        params.put("channel_id", Global.getInstance().getChannel_id());
                        params.put("ext", "nap");
                        params.put("imei_idfa",OtherUtils.getIMEI(context));
                        params.put("phone_model",Global.getInstance().getPhoneModel());
                        params.put("sys_ver",Global.getInstance().getSysVer());
                        params.put("platform","android");
                        params.put("ad_id","");
                        params.put("create_unique",OtherUtils.getAdId(context));
                        params.put("system","");
                        params.put("network",NetWorkUtils.getAPNType(context));
                        params.put("uuid",OtherUtils.getUuid(context));
                        SDKInfo.sdkLog(context,824,"");
                        // The map is flattened by AppUtil.createLinkStringByGet and sent as the
                        // POST body; the same URL serves all four sign-in methods, told apart by
                        // the sdk value.
                        HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(params),
                                new CallBackUtil() {
                                    @Override
                                    public void onResponse(String result) {
                                        // data.token and data.user_id are required: if either is
                                        // missing, or the body is not JSON, a JSONException goes
                                        // to onFailure with code 0. is_new, nick and name are
                                        // optional and default to 0, "" and "" through optInt and
                                        // optString.
                                        try {
                                            JSONObject jo = new JSONObject(result);
                                            String token = jo.getJSONObject("data").getString("token");
                                            String user_id = jo.getJSONObject("data").getString("user_id");
                                            int is_new = jo.optJSONObject("data").optInt("is_new");
                                            String nick = jo.optJSONObject("data").optString("nick");
                                            String user_name = jo.optJSONObject("data").optString("name");
                                            //先保存登录状态在跳转
                                            if (is_new == 1){
                                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("UserId",String.valueOf(user_id));
                                                TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
                                            }
                                            // Global must hold the new token and user id before
                                            // realName runs, because realName reads both from
                                            // Global to build its request.
                                            Global.getInstance().setIs_new(is_new);
                                            Global.getInstance().setToken(token);
                                            Global.getInstance().setUser_id(user_id);
                                            Global.getInstance().setNick(nick);
                                            Global.getInstance().setUserName(user_name);
                                            //点击快速游戏就是为试玩游戏
                                            SDKInfo.sdkLog(context,31,"");
                                            SDKInfo.sdkLog(context,825,"");
                                            // The loading state closes before the account-info
                                            // request; guest play has no password, so realName
                                            // gets an empty string.
                                            closeDialog();
                                            realName("account_nap","");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            onFailure(0, ErrorService.getErrorMsg(e));
                                        }
                                    }

                                    // Shared by server errors and the JSON parse path above (code
                                    // 0). It logs the failure, shows the message with the activity
                                    // as context and closes the loading dialog.
                                    @Override
                                    public void onFailure(int code, String msg) {
                                        SDKInfo.sdkLog(context,32,"");
                                        SDKInfo.sdkLog(context,826,"");
                                        ToastUtil.toastLongMessage(activity, msg);
                                        //登录失败消失
                                        closeDialog();
                                    }
                                });
                    }
                });
                thread.start();
            }

            @Override
            protected void onFastClick() {

            }
        });

        tvUsernameRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo.sdkLog(context,8,"");
                // isSpeed=false tells LoginVisitorView to open in account-registration mode rather
                // than quick play.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSpeed",false);
                MiddleManager.getInstance().changeUI(LoginVisitorView.class,bundle);
            }
        });
        // 找回密码
        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MiddleManager swaps the visible page to the phone-based password recovery view.
                SDKInfo.sdkLog(context,7,"");
                //点击找回密码（手机找回密码界面）
                MiddleManager.getInstance().changeUI(LoginPwdView.class);
            }
        });
        //手机登录
        liPhoneLogin.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context,6,"");
                MiddleManager.getInstance().changeUI(LoginPhoneView.class);
            }

            @Override
            protected void onFastClick() {

            }
        });

        // googleCallBack is registered before login starts so that the sign-in result reaches this
        // view's handler, which posts the Google token to the server.
        iv_google.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context,995,"");
                GoogleLoginUtil.getInstance().registerCallback(googleCallBack);
                GoogleLoginUtil.getInstance().login(activity);
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Same action as iv_google; bindView shows only one of the two Google controls, so each
        // entry point starts the same flow.
        google_login_btn.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context,995,"");
                GoogleLoginUtil.getInstance().registerCallback(googleCallBack);
                GoogleLoginUtil.getInstance().login(activity);
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Checks run in order and stop at the first failure: a blank username, a username length
        // outside 4..20, a blank password, then a password length outside 6..20, each with its own
        // toast. Lengths count the untrimmed text, so "  ab  " (6 chars) passes the username check
        // while "abc" fails with tz_account_format.
        btnLoginMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are final so the request thread below can capture them; the password
                // is later saved by realName.
                final String username = editUser.getText().toString();
                final String pwd = editPassword.getText().toString();
                //进行账号登录
                if(username==null || username.trim().equals("")){
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_input_account")));
                }else{
                    if(username.length()>20 || username.length()<4){
                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_account_format")));
                    }else{
                        if(pwd==null || pwd.trim().equals("")){
                            ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_input_password")));
                        }else{
                            if(pwd.length()>20 || pwd.length()<6){
                                ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_password_no_correct")));
                            }else{
                                //点击登录按钮(账号登录按钮)
                                SDKInfo.sdkLog(context,806,"");
                                // The loading dialog shown here is closed by every response path:
                                // success, server failure and JSON failure (through onFailure).
                                showDialog();
                                //进行登录
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("sdk", "account");
                                        params.put("app_id", Global.getInstance().getAppId());
                                        params.put("channel_id", Global.getInstance().getChannel_id());
                                        // Account login sends the username as uid and the typed
                                        // password in the token field. Unlike guest login,
                                        // create_unique is empty.
                                        params.put("uid", username);
                                        params.put("token", pwd);
                                        params.put("ext", "");
                                        params.put("imei_idfa", OtherUtils.getIMEI(context));
                                        params.put("phone_model",Global.getInstance().getPhoneModel());
                                        params.put("sys_ver",Global.getInstance().getSysVer());
                                        params.put("platform","android");
                                        params.put("ad_id","");
                                        params.put("create_unique","");
                                        params.put("system","");
                                        params.put("network",NetWorkUtils.getAPNType(context));
                                        params.put("uuid",OtherUtils.getUuid(context));
                                        HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(params),
                                                new CallBackUtil() {
                                                    @Override
                                                    public void onResponse(String result) {
                                                        try {
                                                            JSONObject jo = new JSONObject(result);
                                                            // Same parsing rules as the guest path: data.token
                                                            // and data.user_id must exist, the other fields are
                                                            // optional.
                                                            String token = jo.getJSONObject("data").getString("token");
                                                            String user_id = jo.getJSONObject("data").getString("user_id");
                                                            int is_new = jo.optJSONObject("data").optInt("is_new");
                                                            String nick = jo.optJSONObject("data").optString("nick");
                                                            String user_name = jo.optJSONObject("data").optString("name");
                                                            if (is_new == 1){
                                                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                                                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("UserId",String.valueOf(user_id));
                                                                TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
                                                            }
                                                            //token
                                                            Global.getInstance().setIs_new(is_new);
                                                            Global.getInstance().setToken(token);
                                                            Global.getInstance().setUser_id(user_id);
                                                            Global.getInstance().setNick(nick);
                                                            Global.getInstance().setUserName(user_name);
                                                            //进入游戏,login success
                                                            SDKInfo.sdkLog(context,31,"");
                                                            SDKInfo.sdkLog(context,993,"");
                                                            closeDialog();
                                                            // The password is passed through so that realName
                                                            // can store it in the LoginInfo row saved for the
                                                            // "account" method.
                                                            realName("account",pwd);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            onFailure(0, ErrorService.getErrorMsg(e));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int code, String msg) {
                                                        SDKInfo.sdkLog(context,32,"");
                                                        SDKInfo.sdkLog(context,994,"");
                                                        // For codes -3004 and -3009 the server message is
                                                        // shown with the view's context, and for any other
                                                        // code with the activity; the text shown is the same
                                                        // msg in every branch.
                                                        if(code==-3004){
                                                            ToastUtil.toastLongMessage(context, msg);
                                                        }else if(code==-3009){
                                                            ToastUtil.toastLongMessage(context, msg);
                                                        }else{
                                                            ToastUtil.toastLongMessage(activity, msg);
                                                        }
                                                        //登录失败消失
                                                        closeDialog();
                                                    }
                                                });
                                    }
                                });
                                thread.start();
                            }
                        }
                    }
                }

            }
        });

        // Registers this view's callBack with FBUtil, then starts Facebook login with read
        // permissions from the host activity; the result arrives in callBack.
        iv_fb.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context,908,"");
                FBUtil.getInstance().registerCallback(callBack);
                FBUtil.getInstance().logInWithReadPermissions(activity);
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    @Override
    public void onStart() {
        // show() runs first, then the icons are set from the start bundle, which must be non-null
        // because getBoolean is called on it directly.
        show();
        isBackHide = bundle.getBoolean("isBackHide", false);
        // isBackHide hides both the back and close icons. Otherwise the back icon is shown, and
        // the close icon appears only while Global reports a first login, so the user can cancel
        // from the first screen.
        if (isBackHide) {
            iv_back.setVisibility(GONE);
            ivClear.setVisibility(GONE);
        } else {
            iv_back.setVisibility(VISIBLE);
            //左上角圆圈显示关闭符号显示X
            if (Global.getInstance().isFirstLogin()) {
                ivClear.setVisibility(VISIBLE);
            } else {
                ivClear.setVisibility(GONE);
            }
        }
        //选择登录方式
        SDKInfo.sdkLog(context,805,"");
    }

    @Override
    public void onStop() {
        // Only hides the view; request threads that are already running keep going and still call
        // back into this view.
        hide();
    }

    /**
     * Receives the Facebook login result. onSuccess sends the access-token string as "token" with
     * sdk "facebook" and an empty uid, then handles the reply the same way as the other login
     * paths.
     */
    public FBUtil.CallBack callBack=new FBUtil.CallBack() {
        public void onSuccess(final LoginResult loginResult) {
            // Read on the callback's thread and made final for the request thread; this is the
            // Facebook access token, separate from the token the server returns later.
            final String token=loginResult.getAccessToken().getToken();
            //进行登录
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("sdk", "facebook");
                    params.put("app_id", Global.getInstance().getAppId());
                    params.put("channel_id", Global.getInstance().getChannel_id());
                    params.put("uid", "");
                    params.put("token", token);
                    params.put("ext", "");
                    params.put("imei_idfa",OtherUtils.getIMEI(context));
                    params.put("phone_model",Global.getInstance().getPhoneModel());
                    params.put("sys_ver",Global.getInstance().getSysVer());
                    params.put("platform","android");
                    params.put("ad_id","");
                    params.put("create_unique","");
                    params.put("system","");
                    params.put("network",NetWorkUtils.getAPNType(context));
                    params.put("uuid",OtherUtils.getUuid(context));
                    HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(params),
                            new CallBackUtil() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        // This local token shadows the Facebook token above and
                                        // holds the server's session token, which is stored in
                                        // Global.
                                        String token = jo.getJSONObject("data").getString("token");
                                        String user_id = jo.getJSONObject("data").getString("user_id");
                                        int is_new = jo.optJSONObject("data").optInt("is_new");
                                        String nick = jo.optJSONObject("data").optString("nick");
                                        String user_name = jo.optJSONObject("data").optString("name");
                                        if (is_new == 1){
                                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("UserId",String.valueOf(user_id));
                                            TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
                                        }
                                        Global.getInstance().setIs_new(is_new);
                                        Global.getInstance().setToken(token);
                                        Global.getInstance().setUser_id(user_id);
                                        Global.getInstance().setNick(nick);
                                        Global.getInstance().setUserName(user_name);
                                        //进入游戏,login success
                                        SDKInfo.sdkLog(context,31,"");
                                        SDKInfo.sdkLog(context,909,"");
                                        closeDialog();
                                        // No password exists for Facebook logins, so realName gets
                                        // an empty string and saves a row with sdk "facebook".
                                        realName("facebook","");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onFailure(0, ErrorService.getErrorMsg(e));
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    SDKInfo.sdkLog(context,32,"");
                                    SDKInfo.sdkLog(context,910,"");
                                    ToastUtil.toastLongMessage(activity, msg);
                                    //登录失败消失
                                    closeDialog();
                                }
                            });
                }
            });
            thread.start();


        }


        // A cancelled Facebook login shows the tz_login_cancel toast; no request is sent and no
        // dialog is touched.
        public void onCancel() {
            String text=getResources().getString(getResId("string", "tz_login_cancel"));
            ToastUtil.toastLongMessage(context, text);
            SDKInfo.sdkLog(context,911,"");
        }


        // A Facebook SDK error shows tz_login_fail and logs the same event id as a server-side
        // Facebook failure.
        public void onError() {
            String text=getResources().getString(getResId("string", "tz_login_fail"));
            ToastUtil.toastLongMessage(context, text);
            SDKInfo.sdkLog(context,910,"");
        }
    };

    /**
     * Receives the Google sign-in result. The account's ID token is posted with sdk "google"; the
     * reply is handled exactly as in the Facebook path.
     */
    private GoogleLoginUtil.CallBack googleCallBack=new GoogleLoginUtil.CallBack() {
        public void onSuccess(GoogleSignInAccount loginResult) {
            // getIdToken supplies the OpenID ID token from the signed-in account, which the server
            // receives in the same token field that Facebook and account logins use.
            final String token=loginResult.getIdToken();
            //进行登录
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("sdk", "google");
                    params.put("app_id", Global.getInstance().getAppId());
                    params.put("channel_id", Global.getInstance().getChannel_id());
                    params.put("uid", "");
                    params.put("token", token);
                    params.put("ext", "");
                    params.put("imei_idfa",OtherUtils.getIMEI(context));
                    params.put("phone_model",Global.getInstance().getPhoneModel());
                    params.put("sys_ver",Global.getInstance().getSysVer());
                    params.put("platform","android");
                    params.put("ad_id","");
                    params.put("create_unique","");
                    params.put("system","");
                    params.put("network",NetWorkUtils.getAPNType(context));
                    params.put("uuid",OtherUtils.getUuid(context));
                    HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(params),
                            new CallBackUtil() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String token = jo.getJSONObject("data").getString("token");
                                        String user_id = jo.getJSONObject("data").getString("user_id");
                                        int is_new = jo.optJSONObject("data").optInt("is_new");
                                        String nick = jo.optJSONObject("data").optString("nick");
                                        String user_name = jo.optJSONObject("data").optString("name");
                                        if (is_new == 1){
                                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("UserId",String.valueOf(user_id));
                                            TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
                                        }
                                        Global.getInstance().setIs_new(is_new);
                                        Global.getInstance().setToken(token);
                                        Global.getInstance().setUser_id(user_id);
                                        Global.getInstance().setNick(nick);
                                        Global.getInstance().setUserName(user_name);
                                        //进入游戏,login success
                                        SDKInfo.sdkLog(context,31,"");
                                        SDKInfo.sdkLog(context,996,"");
                                        closeDialog();
                                        // Ends with a LoginInfo row saved under sdk "google" and
                                        // no password.
                                        realName("google","");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onFailure(0, ErrorService.getErrorMsg(e));
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    SDKInfo.sdkLog(context,32,"");
                                    SDKInfo.sdkLog(context,997,"");
                                    ToastUtil.toastLongMessage(activity, msg);
                                    //登录失败消失
                                    closeDialog();
                                }
                            });
                }
            });
            thread.start();


        }


        // Google cancel and error only write verbose log lines; unlike the Facebook callbacks, the
        // user sees no toast.
        public void onCancel() {
            Log.v("ralvenorSdk", "谷歌取消");
        }


        public void onError() {
            Log.v("ralvenorSdk", "谷歌失败");
        }
    };

    /**
     * Fetches account details after a successful login and stores the session. sdk picks which
     * LoginInfo row is saved ("account_nap", "account", "facebook" or "google"), and pwd is stored
     * only for "account". It must run after Global holds the new token and user id, since the
     * request is built from them.
     */
    public void realName(final String sdk, final String pwd) {
        SDKInfo.sdkLog(context,40,"");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The session comes from Global rather than from parameters, so a login that runs
                // in between could change which user this request asks about.
                params.put("user_id", Global.getInstance().getUser_id());
                params.put("token", Global.getInstance().getToken());
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String result) {
                        SDKInfo.sdkLog(context,41,"");
                        try {
                            // Only the "data" object is required; the bind flags default to 0 and
                            // the strings to "". A JSONException can only come from the parse or
                            // the data lookup, so on failure no Global value is changed by this
                            // call.
                            JSONObject json=new JSONObject(result);
                            JSONObject data=json.getJSONObject("data");
                            int bind_phone=data.optInt("bind_phone");
                            String phone=data.optString("phone");
                            int bind_account=data.optInt("bind_account");
                            int bind_fb=data.optInt("bind_fb");
                            int bind_google=data.optInt("bind_google");
                            int reg_sdk_id=data.optInt("reg_sdk_id");
                            String nick=data.optString("nick");
                            String user_name=data.optString("user_name");

                            // nick and user_name from this response replace the values that the
                            // login response wrote to Global. The bind_account, bind_fb and
                            // bind_google flags are not kept in Global; they go only into the
                            // LoginInfo row.
                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(user_name);

                                // Auto-login is turned on for every successful info response,
                                // whatever the sign-in method, before the row is saved.
                                SDKInfo.setAutoLogin(context, true);
                                //本地保存用户信息
                                if (sdk.equals("account_nap")) {
                                    //试玩存入登录信息表
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setUsername(Global.getInstance().getUserName());//user_name
                                    loginInfo.setToken(Global.getInstance().getToken());
                                    loginInfo.setSdk("account_nap");
                                    loginInfo.setIsAccount(bind_account);
                                    loginInfo.setIsFB(bind_fb);
                                    loginInfo.setIsGoogle(bind_google);
                                    loginInfo.setNick(nick);
                                    loginInfo.setUser_id(Global.getInstance().getUser_id());
                                    // Each saved row is stamped with the current wall-clock time
                                    // in milliseconds.
                                    loginInfo.setLogin_time(System.currentTimeMillis());
                                    UserDbHelper.getInstance().saveData(loginInfo);
                                } else if (sdk.equals("account")) {
                                    //账号登录成功后存入登录信息表
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setUsername(Global.getInstance().getUserName());
                                    // Only the account method stores the password typed on this
                                    // screen, passed in from the account login handler.
                                    loginInfo.setPassword(pwd);
                                    loginInfo.setToken(Global.getInstance().getToken());
                                    loginInfo.setSdk("account");
                                    loginInfo.setIsAccount(bind_account);
                                    loginInfo.setIsFB(bind_fb);
                                    loginInfo.setIsGoogle(bind_google);
                                    loginInfo.setNick(nick);
                                    loginInfo.setUser_id(Global.getInstance().getUser_id());
                                    loginInfo.setLogin_time(System.currentTimeMillis());
                                    UserDbHelper.getInstance().saveData(loginInfo);
                                } else if (sdk.equals("facebook")) {
                                    //facebook登录成功后存入登录信息表
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setUsername(Global.getInstance().getUserName());
                                    loginInfo.setToken(Global.getInstance().getToken());
                                    loginInfo.setSdk("facebook");
                                    loginInfo.setIsAccount(bind_account);
                                    loginInfo.setIsFB(bind_fb);
                                    loginInfo.setIsGoogle(bind_google);
                                    loginInfo.setNick(nick);
                                    loginInfo.setUser_id(Global.getInstance().getUser_id());
                                    loginInfo.setLogin_time(System.currentTimeMillis());
                                    UserDbHelper.getInstance().saveData(loginInfo);
                                } else if (sdk.equals("google")) {
                                    //google登录成功后存入登录信息表
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setUsername(Global.getInstance().getUserName());
                                    loginInfo.setToken(Global.getInstance().getToken());
                                    loginInfo.setSdk("google");
                                    loginInfo.setIsAccount(bind_account);
                                    loginInfo.setIsFB(bind_fb);
                                    loginInfo.setIsGoogle(bind_google);
                                    loginInfo.setNick(nick);
                                    loginInfo.setUser_id(Global.getInstance().getUser_id());
                                    loginInfo.setLogin_time(System.currentTimeMillis());
                                    UserDbHelper.getInstance().saveData(loginInfo);
                                }

                            // With a login callback registered, AutoLoginDialog is built on
                            // TzService's activity and receives the callback and the raw info
                            // response. Without one, no callback is reached from here.
                            if(TzService.getInstance().getLoginCall()!=null){
                                AutoLoginDialog dialog = new AutoLoginDialog(TzService.getInstance().activity,TzService.getInstance().getLoginCall(),result);
                                dialog.show();
                            }
                            // The login dialog is dismissed only after the AutoLoginDialog is
                            // shown, and only if TzService still holds one.
                            if (TzService.getInstance().loginDialog != null) {
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        } catch (JSONException e) {
                            // Parse errors are reported through onFailure with code 0, which logs
                            // and shows the message.
                            e.printStackTrace();
                            onFailure(0, ErrorService.getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure only logs and shows a toast; the login dialog stays open, and
                        // the token and user id set by the login step remain in Global.
                        SDKInfo.sdkLog(context,42,"");
                        ToastUtil.toastLongMessage(activity, msg);
                    }
                });
            }
        });
        // The request runs on a new thread, so realName returns at once and every result is
        // handled in the callbacks above.
        thread.start();
    }
}
