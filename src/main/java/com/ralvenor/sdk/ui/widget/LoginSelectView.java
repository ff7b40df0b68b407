/*
 * Lets the user pick one of up to ten saved login rows and log in with it, switch rows from a
 * dropdown, open LoginView, or cancel. A row with a username and password, or a guest row, first
 * posts to TzApi.LOGIN_URL and stores the returned token and user_id in Global. realName then
 * posts those to TzApi.API_INFO. FB and Google rows skip the first request: realInfo sends the
 * row's stored user_id and token to TzApi.API_INFO. Both info paths update Global and save the row
 * through UserDbHelper. They show AutoLoginDialog when a login callback is registered, then
 * dismiss the login dialog. The selected row is held in loginInfo and is read by fill, the click
 * handlers and the background callbacks.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.adapter.UserLoginAdapter;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.PopupContainer;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.NetWorkUtils;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.TimeHelper;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init, setListener and fill all use the views found in bindView, so they throw a
 * NullPointerException if they run before bindView has assigned those fields.
 */
public class LoginSelectView extends BaseView implements AdapterView.OnItemClickListener {

    /**
     * Views found by resource name in bindView. They stay null until bindView runs.
     */
    private Button tzLogin;
    private TextView tvUsername;
    private TextView tvLoginOther;
    private TextView tvTime;
    private TextView tv_cy;
    private ImageView ivClear;
    private ImageView ivPullDown;
    private ImageView iv_type_icon;
    private ListView lv;
    private LinearLayout pop;
    private LinearLayout liFirstData;
    /**
     * The selected row. init sets it to the first listed row and onItemClick replaces it. The
     * login button, realName, fill and fillLoginViewUser all read it. It stays null when no row is
     * listed.
     */
    private LoginInfo loginInfo;
    /**
     * The rows from listedRows, capped at ten. The dropdown adapter is built from this list and
     * onItemClick indexes it, so both rely on the list staying unchanged while the dropdown is
     * open.
     */
    private List<LoginInfo> list_dao;
    /**
     * Created on the first pull-down click and reused after that. onDetachedFromWindow dismisses
     * it.
     */
    private PopupContainer pw;
    /**
     * Rebuilt each time the dropdown opens.
     */
    private UserLoginAdapter adapter;

    public LoginSelectView(Context context) {
        super(context);
    }

    public LoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindView() {
        // The layout is chosen once, when bindView runs. Both layouts must contain every id looked
        // up below, because findViewById returns null for an id that is missing and the later
        // calls would then throw.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_select_portrait"), this);
        } else {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_select"), this);
        }
        ivClear = (ImageView) findViewById(getResId("id", "iv_clear"));
        tvLoginOther = (TextView) findViewById(getResId("id", "tv_login_other"));
        ivPullDown = (ImageView) findViewById(getResId("id", "iv_pull_down"));
        tzLogin = (Button) findViewById(getResId("id", "tz_login"));
        iv_type_icon = (ImageView) findViewById(getResId("id", "iv_type_icon"));
        tvUsername = (TextView) findViewById(getResId("id", "tv_username"));
        tvTime = (TextView) findViewById(getResId("id", "tv_time"));
        pop = (LinearLayout) findViewById(getResId("id", "li_pop"));
        tv_cy = (TextView) findViewById(getResId("id", "tv_cy"));
        liFirstData = (LinearLayout) findViewById(getResId("id", "li_first_data"));
    }

    private void initPopWindowDown() {
        // Built lazily from the pull-down click. By then pop has been laid out, so getWidth gives
        // its real width; before measurement it would return 0. The list is two pixels narrower
        // than pop.
        pw = new PopupContainer(context, pop.getWidth() - 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Item clicks in the dropdown come back to onItemClick on this view.
        lv = pw.getDropDown();
        lv.setOnItemClickListener(this);
    }

    /**
     * The stored rows that this screen lists. LoginDialog and LoginActivity open this screen only
     * when there is at least one.
     */
    public static List<LoginInfo> listedRows() {
        // Rows are kept in the order getList returns them. The first row kept becomes the default
        // selection in init.
        List<LoginInfo> list_dao = new ArrayList<>();
        List<LoginInfo> list = UserDbHelper.getInstance().getList();
        for (int i = 0; i < list.size(); i++) {
            // The loop still walks every stored row, but after ten are kept it adds no more. For
            // example, with 14 qualifying rows, rows 11 to 14 are dropped.
            if (list_dao.size() < 10) {
                // An account row, or any row that has both a username and a password, is kept
                // whatever its FB and Google flags are. This is the same test fill uses to pick
                // the user icon.
                if (list.get(i).getIsAccount() == 1 || !(TextUtils.isEmpty(list.get(i).getUsername()) || TextUtils.isEmpty(list.get(i).getPassword()))) {
                    list_dao.add(list.get(i));
                } else if (list.get(i).getIsFB() == 1) {
                    list_dao.add(list.get(i));
                } else if (list.get(i).getIsGoogle() == 1) {
                    list_dao.add(list.get(i));
                } else if ((list.get(i).getIsFB() == 0 && list.get(i).getIsAccount() == 0 && list.get(i).getIsGoogle() == 0)) {
                    if (list.get(i).getSdk().equals("account_nap") && (!TextUtils.isEmpty(list.get(i).getNick()) || !TextUtils.isEmpty(list.get(i).getUsername()))) {
                        list_dao.add(list.get(i));
                    }
                }
            }
        }
        return list_dao;
    }

    @Override
    protected void init(Context context) {
        // ivClear, which cancels the whole login, is shown only when Global reports isFirstLogin.
        if (Global.getInstance().isFirstLogin()) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
        }
        list_dao = listedRows();
        // With no matching entry, loginInfo is left unassigned and fill() is skipped, so the row
        // keeps its layout defaults and tz_login opens LoginView.
        if (list_dao != null && list_dao.size() > 0) {
            loginInfo = list_dao.get(0);
            fill();
        }
        // The pull-down arrow needs at least one other row to switch to. With one row it is
        // hidden. The click handler checks size > 1 again.
        if (list_dao != null && list_dao.size() < 2) {
            ivPullDown.setVisibility(View.GONE);
        } else {
            ivPullDown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is cleared after onLoginCancel, so a second tap does not cancel
                // twice. The dialog is dismissed even when no callback is registered.
                LoginCallBack loginCall = TzService.getInstance().getLoginCall();
                if (loginCall != null) {
                    loginCall.onLoginCancel();
                    TzService.getInstance().setLoginCall(null);
                    SDKInfo.appLog(context, 160);
                }
                if (TzService.getInstance().loginDialog != null) {
                    TzService.getInstance().loginDialog.dialogDismiss();
                }
            }
        });

        tvLoginOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown hides liFirstData while it is open, so closing the dropdown here
                // also shows that row again before leaving the screen.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                    liFirstData.setVisibility(View.VISIBLE);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isBackHide", false);
                MiddleManager.getInstance().changeUI(LoginView.class, bundle);
            }
        });

        ivPullDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the dropdown: a second tap closes it and restores the summary
                // row.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                    liFirstData.setVisibility(View.VISIBLE);
                } else {
                    if (list_dao.size() > 1) {
                        if (pw == null) {
                            initPopWindowDown();
                        }
                        pw.setAmount(list_dao.size());
                        // A new adapter is made on every open, over the same list_dao, so the
                        // positions in the dropdown match the indices onItemClick reads.
                        adapter = new UserLoginAdapter(context, list_dao);
                        lv.setAdapter(adapter);
                        // The dropdown is anchored under pop, offset by 1 pixel across and 2 down.
                        pw.showAsDropDown(pop, 1, 2);
                        // The selected row is hidden while the list is open and shown again by
                        // every path that dismisses the list.
                        liFirstData.setVisibility(View.GONE);
                    }
                }
            }
        });

        tzLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these branches decides the login path. An account row with no
                // stored password opens the manual login screen. A row with both username and
                // password logs in with sdk "account", even if it is also flagged FB or Google. FB
                // and Google rows reuse their stored user_id and token. Everything else logs in as
                // a guest with sdk "account_nap". With no listed entry the manual login screen opens.
                if (loginInfo == null || loginInfo.getIsAccount() == 1 && TextUtils.isEmpty(loginInfo.getPassword())) {
                    // Reached when no row is listed, or when an account row has no stored
                    // password.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBackHide", false);
                    MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                    // The username is pre-filled only if the row has one. A null loginInfo skips
                    // this.
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUsername())) {
                        fillLoginViewUser();
                    }
                } else if (!TextUtils.isEmpty(loginInfo.getUsername()) && !TextUtils.isEmpty(loginInfo.getPassword())) {
                    // The progress dialog opens here, and both the response and failure paths
                    // below close it.
                    showDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored username goes out as uid and the stored password as
                            // token, under sdk "account".
                            Map<String, Object> loginMap = new HashMap<>();
                            loginMap.put("sdk", "account");
                            loginMap.put("uid", loginInfo.getUsername());
                            loginMap.put("token", loginInfo.getPassword());
                            loginMap.put("ext", "");
                            loginMap.put("app_id", Global.getInstance().getAppId());
                            loginMap.put("channel_id", Global.getInstance().getChannel_id());
                            loginMap.put("imei_idfa", OtherUtils.getIMEI(context));
                            loginMap.put("phone_model", Global.getInstance().getPhoneModel());
                            loginMap.put("sys_ver", Global.getInstance().getSysVer());
                            loginMap.put("platform", "android");
                            loginMap.put("ad_id", "");
                            loginMap.put("system", "");
                            loginMap.put("network", NetWorkUtils.getAPNType(context));
                            loginMap.put("uuid", OtherUtils.getUuid(context));
                            HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(loginMap), new CallBackUtil() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getJSONObject and getString throw if data, token or
                                        // user_id is missing, which sends control to the catch and
                                        // on to onFailure. nick and name use optString, so a
                                        // missing value becomes an empty string instead of
                                        // failing.
                                        String token = jsonObject.getJSONObject("data").getString("token");
                                        String user_id = jsonObject.getJSONObject("data").getString("user_id");
                                        String nick = jsonObject.optJSONObject("data").optString("nick");
                                        String name = jsonObject.optJSONObject("data").optString("name");
                                        Global.getInstance().setToken(token);
                                        Global.getInstance().setUser_id(user_id);
                                        Global.getInstance().setNick(nick);
                                        Global.getInstance().setUserName(name);
                                        SDKInfo.sdkLog(context, 31, "");
                                        // The progress dialog is closed before realName, and
                                        // realName does not reopen it.
                                        closeDialog();
                                        // realName reads the user_id and token that were just
                                        // written to Global, so the writes must come first.
                                        realName();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure reuses onFailure with code 0, which
                                        // matches none of the special codes and ends in the toast
                                        // branch.
                                        onFailure(0, ErrorService.getErrorMsg(e));
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    SDKInfo.sdkLog(context, 32, "");
                                    // Code -3000 shows the tz_zh_or_mima_error string and sends
                                    // the user to LoginView with the stored username filled in, so
                                    // they can retype the password.
                                    if (code == -3000) {
                                        ToastUtil.toastLongMessage(activity, getResources().getString(getResId("string", "tz_zh_or_mima_error")));
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isBackHide", false);
                                        MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                                        if (!TextUtils.isEmpty(loginInfo.getUsername())) {
                                            fillLoginViewUser();
                                        }
                                    } else if (code == -3003) {
                                        ToastUtil.toastLongMessage(activity, msg);
                                    } else if (code == -6000) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isBackHide", false);
                                        MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                                    } else {
                                        ToastUtil.toastLongMessage(activity, msg);
                                    }
                                    // Runs for every code, so the progress dialog never stays open
                                    // after a failure.
                                    closeDialog();
                                }
                            });
                        }
                    }).start();
                } else if (loginInfo.getIsFB() == 1) {
                    // No progress dialog and no LOGIN_URL request are made here. The row's saved
                    // user_id and token go straight to the info request.
                    realInfo(loginInfo);
                } else if (loginInfo.getIsGoogle() == 1) {
                    realInfo(loginInfo);
                } else {
                    showDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> loginMap = new HashMap<>();
                            // The guest login sends no uid or token. It identifies the device
                            // through create_unique, taken from OtherUtils.getAdId, with ext
                            // "nap".
                            loginMap.put("sdk", "account_nap");
                            loginMap.put("create_unique", OtherUtils.getAdId(context));
                            loginMap.put("ext", "nap");
                            loginMap.put("app_id", Global.getInstance().getAppId());
                            loginMap.put("channel_id", Global.getInstance().getChannel_id());
                            loginMap.put("imei_idfa", OtherUtils.getIMEI(context));
                            loginMap.put("phone_model", Global.getInstance().getPhoneModel());
                            loginMap.put("sys_ver", Global.getInstance().getSysVer());
                            loginMap.put("platform", "android");
                            loginMap.put("ad_id", "");
                            loginMap.put("system", "");
                            loginMap.put("network", NetWorkUtils.getAPNType(context));
                            loginMap.put("uuid", OtherUtils.getUuid(context));
                            // The response and failure handling is identical to the password
                            // branch above, including the -3000 path that fills the stored
                            // username into LoginView.
                            HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(loginMap), new CallBackUtil() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String token = jsonObject.getJSONObject("data").getString("token");
                                        String user_id = jsonObject.getJSONObject("data").getString("user_id");
                                        String nick = jsonObject.optJSONObject("data").optString("nick");
                                        String name = jsonObject.optJSONObject("data").optString("name");
                                        Global.getInstance().setToken(token);
                                        Global.getInstance().setUser_id(user_id);
                                        Global.getInstance().setNick(nick);
                                        Global.getInstance().setUserName(name);
                                        SDKInfo.sdkLog(context, 31, "");
                                        closeDialog();
                                        realName();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onFailure(0, ErrorService.getErrorMsg(e));
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    SDKInfo.sdkLog(context, 32, "");
                                    if (code == -3000) {
                                        ToastUtil.toastLongMessage(activity, getResources().getString(getResId("string", "tz_zh_or_mima_error")));
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isBackHide", false);
                                        MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                                        if (!TextUtils.isEmpty(loginInfo.getUsername())) {
                                            fillLoginViewUser();
                                        }
                                    } else if (code == -3003) {
                                        ToastUtil.toastLongMessage(activity, msg);
                                    } else if (code == -6000) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isBackHide", false);
                                        MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                                    } else {
                                        ToastUtil.toastLongMessage(activity, msg);
                                    }
                                    closeDialog();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Runs after a password or guest login has put user_id and token into Global. On success it
     * updates Global, copies the new ids and bind flags into the selected loginInfo and saves it.
     * It then passes the raw response to AutoLoginDialog, but only if a login callback is
     * registered, and finally dismisses the login dialog. A failure is logged and its message shown.
     */
    public void realName() {
        // Log event 40 marks the start of the info request. Events 41 and 42 below mark success
        // and failure.
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> loginMap = new HashMap<>();
                // These are the user_id and token that onResponse in the login branches has just
                // stored in Global.
                loginMap.put("user_id", Global.getInstance().getUser_id());
                loginMap.put("token", Global.getInstance().getToken());
                loginMap.put("app_id", Global.getInstance().getAppId());
                loginMap.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(loginMap), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(context, 41, "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getInt and getString throw if any field is missing. That skips the
                            // saving and dismissal below and only shows the parse error.
                            int bindPhone = data.getInt("bind_phone");
                            String phone = data.getString("phone");
                            int bindAccount = data.getInt("bind_account");
                            int bindFB = data.getInt("bind_fb");
                            int bindGoogle = data.getInt("bind_google");
                            int reg_sdk_id = data.getInt("reg_sdk_id");
                            String nick = data.getString("nick");
                            String name = data.getString("user_name");
                            Global.getInstance().setBind_phone(bindPhone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(name);
                            SDKInfo.setAutoLogin(context, true);
                            // The new ids are copied into the row so that realInfo can reuse them
                            // on the next FB or Google login.
                            loginInfo.setUser_id(Global.getInstance().getUser_id());
                            loginInfo.setToken(Global.getInstance().getToken());
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            // The server's bind flags replace the stored ones, which changes how
                            // listedRows, fill and the login button treat this row later. For
                            // example, a guest row that comes back with bind_account 1 will show
                            // the user icon. With no password stored, it will then open LoginView.
                            loginInfo.setIsAccount(bindAccount);
                            loginInfo.setIsFB(bindFB);
                            loginInfo.setIsGoogle(bindGoogle);
                            loginInfo.setNick(nick);
                            // Saving updates the row's login_time, so fill's "most recent" badge
                            // can follow the last login.
                            UserDbHelper.getInstance().saveData(loginInfo);
                            if (TzService.getInstance().getLoginCall() != null) {
                                // AutoLoginDialog receives the raw info response and the
                                // registered callback. With no callback, only the dialog below is
                                // dismissed.
                                AutoLoginDialog autoLoginDialog = new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), response);
                                autoLoginDialog.show();
                            }
                            if (TzService.getInstance().loginDialog != null) {
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(0, ErrorService.getErrorMsg(e));
                        }
                    }

                    // On failure only a toast is shown. The user stays on this screen and can tap
                    // login again.
                    @Override
                    public void onFailure(int code, String msg) {
                        SDKInfo.sdkLog(context, 42, "");
                        ToastUtil.toastLongMessage(activity, msg);
                    }
                });
            }
        }).start();
    }

    /**
     * The parameter is a final copy of the reference for the background thread. The login button
     * passes the current loginInfo field, so its changes apply to that same object.
     */
    public void realInfo(final LoginInfo loginInfo) {
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> loginMap = new HashMap<>();
                // The row's saved credentials are used directly, with no new login request.
                loginMap.put("user_id", loginInfo.getUser_id());
                loginMap.put("token", loginInfo.getToken());
                loginMap.put("app_id", Global.getInstance().getAppId());
                loginMap.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(loginMap), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(context, 41, "");
                        // Global takes the row's user_id and token only once the server has
                        // answered successfully. A failure leaves Global as it was.
                        Global.getInstance().setUser_id(loginInfo.getUser_id());
                        Global.getInstance().setToken(loginInfo.getToken());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            int bindPhone = data.getInt("bind_phone");
                            String phone = data.getString("phone");
                            int bindAccount = data.getInt("bind_account");
                            int bindFB = data.getInt("bind_fb");
                            int bindGoogle = data.getInt("bind_google");
                            int reg_sdk_id = data.getInt("reg_sdk_id");
                            String nick = data.getString("nick");
                            String name = data.getString("user_name");
                            Global.getInstance().setBind_phone(bindPhone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(name);
                            SDKInfo.setAutoLogin(context, true);
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            loginInfo.setIsAccount(bindAccount);
                            loginInfo.setIsFB(bindFB);
                            loginInfo.setIsGoogle(bindGoogle);
                            loginInfo.setNick(nick);
                            // Unlike realName, this also replaces the stored username with the
                            // server's user_name. It leaves the row's user_id and token untouched,
                            // since they were the ones just accepted.
                            loginInfo.setUsername(name);
                            UserDbHelper.getInstance().saveData(loginInfo);
                            if (TzService.getInstance().getLoginCall() != null) {
                                AutoLoginDialog autoLoginDialog = new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), response);
                                autoLoginDialog.show();
                            }
                            if (TzService.getInstance().loginDialog != null) {
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(0, ErrorService.getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        SDKInfo.sdkLog(context, 42, "");
                        // Code -6000 sends the user to LoginView to log in again. Any other
                        // failure only toasts the message.
                        if (code == -6000) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isBackHide", false);
                            MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                        } else {
                            ToastUtil.toastLongMessage(context, msg);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart() {
        show();
    }

    @Override
    public void onStop() {
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A dropdown still open when the view leaves the window is closed here, and liFirstData is
        // restored so the view is in its normal state if it is shown again.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            liFirstData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFind() {

    }

    private void fill() {
        int drawable;
        // The icon follows the same priority as listedRows and the login button: credentials or
        // account first, then FB, then Google, with the visitor icon for everything else.
        if (loginInfo.getIsAccount() == 1 || !(TextUtils.isEmpty(loginInfo.getUsername()) || TextUtils.isEmpty(loginInfo.getPassword()))) {
            drawable = getResId("drawable", "image_user_icon");
            iv_type_icon.setImageDrawable(getResources().getDrawable(drawable));
        } else {
            if (loginInfo.getIsFB() == 1) {
                drawable = getResId("drawable", "image_facebook_icon");
                iv_type_icon.setImageDrawable(getResources().getDrawable(drawable));
            } else if (loginInfo.getIsGoogle() == 1) {
                drawable = getResId("drawable", "ralvenor_login_google");
                iv_type_icon.setImageDrawable(getResources().getDrawable(drawable));
            } else {
                drawable = getResId("drawable", "image_visitor_icon");
                iv_type_icon.setImageDrawable(getResources().getDrawable(drawable));
            }
        }
        // A guest row with no username shows its nick instead.
        tvUsername.setText(TextUtils.isEmpty(loginInfo.getUsername()) ? loginInfo.getNick() : loginInfo.getUsername());
        tvTime.setText(TimeHelper.friendlyTime(context, loginInfo.getLogin_time()));
        // The badge shows only if no listed row has a later login_time than the selected one, and
        // ties keep it shown. With times 100, 300 and 200, selecting 300 shows the badge and
        // selecting 200 hides it.
        boolean isCy = true; //是否是常用
        for (int i = 0; i < list_dao.size(); i++) {
            long time = list_dao.get(i).getLogin_time();
            if (loginInfo.getLogin_time() < time) {
                isCy = false;
            }
        }
        if (isCy) {
            tv_cy.setVisibility(View.VISIBLE);
        } else {
            tv_cy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list_dao directly. This is valid because the adapter was built from
        // that same list.
        loginInfo = list_dao.get(position);
        fill();
        // pw cannot be null here, because item clicks come only from a dropdown that ivPullDown
        // has already built.
        pw.dismiss();
        liFirstData.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the stored username into LoginView. changeUI only posts the switch, so the fill is
     * posted to run after it.
     */
    private void fillLoginViewUser() {
        // The posted task runs on the UI thread after the current click handling returns.
        post(new Runnable() {
            @Override
            public void run() {
                // getSpecifyUI may return something other than a LoginView. The instanceof check
                // skips the fill in that case.
                BaseView loginView = MiddleManager.getInstance().getSpecifyUI(LoginView.class);
                if (loginView instanceof LoginView) {
                    loginView.onStart();
                    ((LoginView) loginView).setEditUser(loginInfo.getUsername());
                }
            }
        });
    }
}
