/*
 * Runs the account registration screen: it inflates a portrait or landscape layout, checks the
 * typed username and password, and posts them as an account registration request from a background
 * thread. When the bundle read in onStart carries isSpeed, both fields are filled with generated
 * values. After a successful request, a picture of the form may be written to external storage,
 * but only if album status is 1 and write permission is already held. The success path stores
 * token and user fields in the Global singleton, and realName then reads them back to fetch
 * profile data, save a LoginInfo record and pass the raw response to the login callback. bindView
 * must run before setListener and onStart, because both use the views it looks up.
 */
package com.ralvenor.sdk.ui.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.NetWorkUtils;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.Permission.MPermissionUtils;
import com.ralvenor.sdk.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are resolved by name through getResId, so each id and drawable used here must exist in
 * whichever layout bindView inflates.
 */
public class LoginVisitorView extends BaseView {

    private TextView tv_xieyi, tv_xieyi_two;

    private ImageView iv_back, iv_xieyi_agree;

    private ImageButton pwd_hide;

    private EditText edit_user,edit_pwd;

    /**
     * pwdHide is true while the password is masked. xyAgree is true while the agreement box is
     * ticked, and it starts ticked. isSpeed is the quick-registration mode, set only in onStart.
     */
    private boolean pwdHide = true,xyAgree = true,isSpeed;

    private Button tz_register;
    /**
     * parent is the area captured into the saved image in jiePin. li_pwd is the password row,
     * whose background follows the focus of the password field.
     */
    private LinearLayout li_pwd,parent;

    public LoginVisitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginVisitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginVisitorView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

    }

    // 绑定控件
    @Override
    public void bindView() {
        // The layout is chosen by the current orientation. Both layouts must define the same ids,
        // since the lookups below are shared. Inflating with this as the root attaches the content
        // to this view.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_visitor_portrait"), this);
        }else{
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_visitor"), this);
        }
        tv_xieyi = (TextView)findViewById(getResId("id", "tv_xieyi"));
        tv_xieyi_two = (TextView)findViewById(getResId("id", "tv_xieyi_two"));
        iv_back = (ImageView)findViewById(getResId("id", "iv_back"));
        pwd_hide = (ImageButton) findViewById(getResId("id", "pwd_hide"));
        edit_user = (EditText)findViewById(getResId("id", "edit_user"));
        edit_pwd = (EditText)findViewById(getResId("id", "edit_pwd"));
        // Starts masked, matching the initial true value of pwdHide.
        edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_xieyi_agree = (ImageView)findViewById(getResId("id", "iv_xieyi_agree"));
        tz_register = (Button)findViewById(getResId("id", "tz_register"));
        li_pwd = (LinearLayout)findViewById(getResId("id", "li_pwd"));
        parent = (LinearLayout)findViewById(getResId("id", "parent"));

        // tv_xieyi is shown only when the language is exactly zh or contains zh- anywhere, for
        // example zh-TW, where indexOf returns 0 rather than -1. Any other language, such as en,
        // shows tv_xieyi_two. The other link stays hidden unless the layout shows it.
        if(!IxleRexApplication.language.equals("zh")&& IxleRexApplication.language.indexOf("zh-") ==-1){
            tv_xieyi_two.setVisibility(View.VISIBLE);
        }else{
            tv_xieyi.setVisibility(View.VISIBLE);
        }

    }

    // 设置监听器
    @Override
    public void setListener() {
        // Switches the password row between the selected and the normal background as focus enters
        // and leaves the field.
        edit_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_sl")));
                }else{
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_bg")));
                }
            }
        });
        // Opens XieyiActivity with the privacy agreement URL from Global under the extra key url.
        // The second link below does exactly the same.
        tv_xieyi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo.sdkLog(context, 851, "");
                Intent intent = new Intent(activity, XieyiActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", Global.getInstance().getPrivacy_agreement_url());
                intent.putExtras(mBundle);
                activity.startActivity(intent);
            }
        });
        tv_xieyi_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo.sdkLog(context, 851, "");
                Intent intent = new Intent(activity, XieyiActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", Global.getInstance().getPrivacy_agreement_url());
                intent.putExtras(mBundle);
                activity.startActivity(intent);
            }
        });
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
//          返回前页
                MiddleManager.getInstance().goBack();
            }
        });
        pwd_hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pwdHide true means the text is masked, so a tap reveals it and swaps the
                // drawable. The flag is flipped only after the swap, so successive taps alternate.
                if(pwdHide){
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable", "login_pwd_show")));
                }else{
                    edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable", "login_pwd_hide")));
                }
                pwdHide = !pwdHide;
            }
        });
        iv_xieyi_agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because xyAgree starts true, the first tap unticks the box and greys the
                // register button. The register listener checks xyAgree, so taps on it do nothing
                // while the box is unticked.
                if (xyAgree){
                    iv_xieyi_agree.setImageDrawable(getResources().getDrawable(getResId("drawable","btn_zhuce_xieyi")));
                    tz_register.setBackground(getResources().getDrawable(getResId("drawable","ralvenor_roundbackground_grey_two")));
                }else{
                    iv_xieyi_agree.setImageDrawable(getResources().getDrawable(getResId("drawable","btn_zhuce_xieyi_xuanzhong")));
                    tz_register.setBackground(getResources().getDrawable(getResId("drawable","ralvenor_roundbackground_red")));
                }
                xyAgree = !xyAgree;
            }
        });
        tz_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the agreement is unticked, the tap is ignored silently: no toast and no
                // request.
                if(xyAgree){
                    final String username = edit_user.getText().toString();
                    final String pwd = edit_pwd.getText().toString();

                    // The username must be non-blank and 4 to 20 characters long, counted on the
                    // untrimmed text. For example, " ab " has length 4 and a non-empty trim, so it
                    // passes.
                    if (null != username && !username.trim().equals("")){
                        if (username.length() > 20 || username.length() < 4){
                            ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_account_format")));
                            return;
                        }
                    }else{
                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_input_account")));
                        return;
                    }

                    // Same rule as the username but with 6 to 20 characters. A generated quick
                    // password always has six digits, so it passes.
                    if (null != pwd && !pwd.trim().equals("")){
                        if (pwd.length() > 20 || pwd.length() < 6){
                            ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_password_no_correct")));
                            return;
                        }
                    }else{
                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_input_password")));
                        return;
                    }

                    // In quick mode with album status 1, storage permissions are requested first.
                    // Registration goes ahead whether they are granted or denied, because jiePin
                    // checks write permission again before saving the image.
                    if(isSpeed && Global.getInstance().getShouquan_album_status() ==1){
                        MPermissionUtils.requestPermissionsResult(activity, 1,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                new MPermissionUtils.OnPermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        register(username,pwd);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        register(username,pwd);
                                    }
                                });
                    }else{
                        register(username,pwd);
                    }




                }
            }
        });
    }

    // 用于填充控件值
    @Override
    public void onStart() {
        show();
        // bundle comes from the base view. isSpeed defaults to false when the key is absent. Since
        // it is read here, register and jiePin see the mode set by the most recent onStart.
        isSpeed = bundle.getBoolean("isSpeed", false);
        if(isSpeed){
            // Username is a random two-character prefix followed by the epoch milliseconds, which
            // currently have 13 digits. With the prefix that gives 15 characters, within the
            // 20-character limit.
            edit_user.setText(AppUtil.randomChar(2)+System.currentTimeMillis());//随机2位字母
            // nextInt(900000) yields 0 to 899999, so the sum spans 100000 to 999999 and always has
            // six digits. For example, 0 gives 100000 and 899999 gives 999999.
            int pwdNumber = 100000 + new SecureRandom().nextInt(900000);//随机6位数
            edit_pwd.setText(String.valueOf(pwdNumber));
        }
        SDKInfo.sdkLog(context, 807, "");
    }

    @Override
    public void setFind() {

    }

    @Override
    public void onStop() {
        //隐藏View
        hide();
    }

    /***
     * 账号注册
     */
    private void register(String username, String pwd) {
        // Logs 824 in quick mode and 827 otherwise, then shows the progress dialog. It then builds
        // the request and calls sendPost from a new thread rather than the caller's thread.
        if(isSpeed){
            SDKInfo.sdkLog(context, 824, "");
        }else{
            SDKInfo.sdkLog(context, 827, "");
        }
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> maps = new HashMap<>();
                maps.put("sdk", "account_reg");
                maps.put("app_id", Global.getInstance().getAppId());
                maps.put("channel_id", Global.getInstance().getChannel_id());
                // The username is sent as uid and the password as token. Fields with no value here
                // are sent as empty strings.
                maps.put("uid", username);
                maps.put("token", pwd);
                maps.put("ext","");
                maps.put("imei_idfa", OtherUtils.getIMEI(context));
                maps.put("phone_model", Global.getInstance().getPhoneModel());
                maps.put("sys_ver", Global.getInstance().getSysVer());
                maps.put("platform","android");
                maps.put("ad_id","");
                maps.put("create_unique","");
                maps.put("system","");
                maps.put("network", NetWorkUtils.getAPNType(context));
                maps.put("uuid", OtherUtils.getUuid(context));

                // createLinkStringByGet joins the map into a query-style string, which is posted
                // to LOGIN_URL with sdk set to account_reg.
                HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(maps), new CallBackUtil() {
                    @Override
                    public void onFailure(int reason_code, String message) {
                        // Codes -3004 and -3009 toast through the view context and all other codes
                        // through the activity. Either way, the mode-specific failure event and 32
                        // are logged.
                        if (reason_code == -3004 ||reason_code == -3009) {
                            ToastUtil.toastLongMessage(context, message);
                        }else{
                            ToastUtil.toastLongMessage(activity, message);
                        }
                        if(isSpeed){
                            SDKInfo.sdkLog(context, 826, "");
                        }else{
                            SDKInfo.sdkLog(context, 829, "");
                        }
                        SDKInfo.sdkLog(context, 32, "");
                        // The dialog from register is closed on every outcome: request failure,
                        // success, and parse error.
                        closeDialog();
                    }
                    @Override
                    public void onResponse(String message) {
                        try {
                            JSONObject json = new JSONObject(message);
                            // token and user_id are required: getString throws JSONException when
                            // either is missing, and control lands in the catch below. is_new,
                            // nick and name use opt calls and fall back to 0 or an empty string.
                            // If data itself were absent, the getJSONObject calls above would
                            // already have thrown.
                            String token = json.getJSONObject("data").getString("token");
                            String user_id = json.getJSONObject("data").getString("user_id");
                            int is_new = json.optJSONObject("data").optInt("is_new");
                            String nick = json.optJSONObject("data").optString("nick");
                            String name = json.optJSONObject("data").optString("name");

                            // Only a new account (is_new equal to 1) reports a completed
                            // registration, to the Facebook app events logger and to Firebase
                            // Analytics with the user id.
                            if(is_new == 1){
                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                Bundle params = new Bundle();
                                params.putString("UserId", String.valueOf(user_id));
                                TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", params);
                            }


                            // Global must hold the token and user_id before realName runs, since
                            // realName reads them from Global rather than from these locals.
                            Global.getInstance().setIs_new(is_new);
                            Global.getInstance().setToken(token);
                            Global.getInstance().setUser_id(user_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(name);

                            if(isSpeed){
                                SDKInfo.sdkLog(context, 825, "");
                            }else{
                                SDKInfo.sdkLog(context, 828, "");
                            }

                            SDKInfo.sdkLog(context, 31, "");
                            closeDialog();
                            // jiePin only queues the capture on the view, so realName starts its
                            // request without waiting for the image to be written.
                            jiePin();
                            realName(pwd);
                        } catch (JSONException e) {
                            // A missing or malformed response ends here: it logs the same failure
                            // events as onFailure and toasts a message from ErrorService.
                            e.printStackTrace();
                            if(isSpeed){
                                SDKInfo.sdkLog(context, 826, "");
                            }else{
                                SDKInfo.sdkLog(context, 829, "");
                            }
                            SDKInfo.sdkLog(context, 32, "");
                            ToastUtil.toastLongMessage(activity, ErrorService.getErrorMsg(e));
                            closeDialog();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes an image of the form only when quick mode is on, album status is 1 and write
     * permission is already granted. Otherwise nothing happens and no toast appears.
     */
    private void jiePin(){
        if(isSpeed &&Global.getInstance().getShouquan_album_status() ==1) {
            //检查存储权限
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // post runs the capture on the view's UI thread, where drawing and text changes
                // are made. The password is unmasked first, so the saved image shows the generated
                // digits.
                post(new Runnable() {
                    @Override
                    public void run() {
                        edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // The file sits at the external storage root and is named by the current
                        // epoch milliseconds, so two captures in the same millisecond would share
                        // a path.
                        String path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
                        getScreenHot(parent, path);
                        Uri fileUri = Uri.fromFile(new File(path));
                        // The media-scan broadcast asks the system to index the new file so
                        // gallery apps can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        context.sendBroadcast(intent);
                        ToastUtil.toastLongMessage(context,"您的账号信息已保存至本机相册，目录："+ path);
                    }
                });
            }
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and writes it as PNG at quality
     * 100. A missing path becomes InvalidParameterException, which the outer catch also swallows,
     * so every failure only logs. A view with zero width or height makes createBitmap throw, and
     * nothing is written.
     */
    public static void getScreenHot(View v, String filePath) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v
                    .getHeight(), Bitmap.Config.ARGB_8888);//创建一个剪贴图
            Canvas canvas = new Canvas();//创建一个画布
            canvas.setBitmap(bitmap);//将剪贴图绑在这个画布上
            v.draw(canvas);//将控件上显示的东西画在这个剪切图上
            try {
                FileOutputStream out = new FileOutputStream(filePath);//保存图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                throw new InvalidParameterException();
            }
        } catch (Exception e) {
            Log.i("截屏", "内存不足！");
            e.printStackTrace();
        }
    }

    // 获取用户信息并保存登录记录
    public void realName(String pwd) {
        // Logs 40, then posts user_id, token, app_id and channel_id from Global to API_INFO on a
        // new thread. It depends on register's success path having stored the token and user id
        // first.
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> maps = new HashMap<>();
                maps.put("user_id", Global.getInstance().getUser_id());
                maps.put("token", Global.getInstance().getToken());
                maps.put("app_id", Global.getInstance().getAppId());
                maps.put("channel_id", Global.getInstance().getChannel_id());

                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(maps), new CallBackUtil() {
                    @Override
                    public void onFailure(int reason_code, String message) {
                        SDKInfo.sdkLog(context, 42, "");
                        ToastUtil.toastLongMessage(activity, message);
                    }
                    @Override
                    public void onResponse(String message) {
                        SDKInfo.sdkLog(context, 41, "");
                        try {
                            JSONObject json = (new JSONObject(message)).getJSONObject("data");
                            // Every field here is read with get calls, so any missing key throws
                            // and falls through to the catch.
                            int bind_phone = json.getInt("bind_phone");
                            String phone = json.getString("phone");
                            int bind_account = json.getInt("bind_account");
                            int bind_fb = json.getInt("bind_fb");
                            int bind_google = json.getInt("bind_google");
                            int reg_sdk_id = json.getInt("reg_sdk_id");
                            String nick = json.getString("nick");
                            String name = json.getString("user_name");

                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(name);

                            // Auto login is turned on before the record is saved. The stored
                            // password is the one typed or generated for this registration, passed
                            // down from register.
                            SDKInfo.setAutoLogin(context, true);
//                            保存登录信息到数据库
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setUsername(Global.getInstance().getUserName());
                            loginInfo.setPassword(pwd);
                            loginInfo.setToken(Global.getInstance().getToken());
                            loginInfo.setSdk("account");
                            loginInfo.setIsAccount(bind_account);
                            loginInfo.setIsFB(bind_fb);
                            loginInfo.setIsGoogle(bind_google);
                            loginInfo.setNick(nick);
                            loginInfo.setUser_id(Global.getInstance().getUser_id());
                            // Login time is stored as epoch milliseconds at the moment the
                            // response is parsed.
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            UserDbHelper.getInstance().saveData(loginInfo);

                            //回调
                            if (TzService.getInstance().getLoginCall()!=null){
                                new AutoLoginDialog(TzService.getInstance().activity,TzService.getInstance().getLoginCall(),message).show();
                            }
                            if (TzService.getInstance().loginDialog != null){
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reuses the failure handler with code 0, so a parse error logs 42 and
                            // toasts the message the same way a request failure does.
                            onFailure(0, ErrorService.getErrorMsg(e));
                        }
                    }
                });
            }
        }).start();
    }


}
