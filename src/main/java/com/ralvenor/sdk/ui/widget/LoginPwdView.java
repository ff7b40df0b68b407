/*
 * Collects an account name and a mailbox to start password recovery inside the SDK's middle-panel
 * navigation. bindView inflates a layout chosen by orientation and looks up the widgets, and
 * setListener must run after it because it attaches handlers to those widgets. The back, tv_kefu
 * and tv_find controls only navigate through MiddleManager. The next button validates both fields,
 * posts them on a background thread, and on success opens ResetPwdView with the mailbox. onStart
 * and onStop show and hide the view, and onStart also logs an event each time.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginPwdView extends BaseView {

    private ImageView iv_back;
    private TextView tv_find;
    private EditText editPhone;
    private EditText editUser;
    private TextView tvKefu;
    private Button btnNext;


    private boolean isClick = true;


    public LoginPwdView(Context context) {
        super(context);
    }


    public LoginPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {

    }


    @Override
    public void bindView() {
        // The portrait layout is used only for ORIENTATION_PORTRAIT; any other value, including
        // undefined, falls back to the default layout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Passing this as the root attaches the inflated layout into this view, so the
            // findViewById calls below search it.
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_pwd_portrait"), this);
        } else {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_pwd"), this);
        }

        // Ids are resolved by name, so both layouts must define all six; a missing one leaves its
        // field null and setListener would throw when attaching a handler.
        iv_back = findViewById(getResId("id", "iv_back"));
        tvKefu = findViewById(getResId("id", "tv_kefu"));
        tv_find = findViewById(getResId("id", "tv_find"));
        btnNext = findViewById(getResId("id", "btn_next"));

        editUser = findViewById(getResId("id", "edit_user"));
        editPhone = findViewById(getResId("id", "edit_phone"));
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddleManager.getInstance().goBack();
            }
        });
        tvKefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddleManager.getInstance().changeUI(KefuView.class);
            }
        });
        tv_find.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddleManager.getInstance().changeUI(FindAccountView.class);
            }
        });
        // onFastClick is left empty, so any click the listener routes there does nothing.
        btnNext.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(final View v) {
                // The account is checked before the mailbox; an empty or whitespace-only account
                // shows the account prompt and the mailbox is never read.
                final String username = editUser.getText().toString().trim();
                if (username!=null && !username.trim().equals("")){
                    final String mailbox = editPhone.getText().toString().trim();
                    if(mailbox != null && !mailbox.trim().equals("")){
                        // The dialog is opened before the request starts, and both callbacks close
                        // it.
                        showDialog();
                        // Log codes 80, 81 and 82 bracket the request: sent, succeeded, failed.
                        SDKInfo.sdkLog(context, 80, "");
                        // The network call runs on a new thread so the click handler returns at
                        // once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Both values are turned into a query string by
                                // createLinkStringByGet under the keys mailbox and account, then
                                // sent as the POST body.
                                Map<String, Object> map = new HashMap<>();
                                map.put("mailbox", mailbox);
                                map.put("account", username);
                                HttpRequest.sendPost(TzApi.USER_MAILBOX_BY, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                                    @Override
                                    public void onResponse(String result) {
                                        SDKInfo.sdkLog(context, 81, "");
                                        closeDialog();
                                        // The mailbox is handed on under the key mailbox so
                                        // ResetPwdView can read it from the Bundle.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mailbox", mailbox);
                                        MiddleManager.getInstance().changeUI(ResetPwdView.class,bundle);
                                    }

                                    @Override
                                    public void onFailure(int errCode, String msg) {
                                        SDKInfo.sdkLog(context, 82, "");
                                        // The server's failure message is shown as is, and the
                                        // user stays on this screen to retry.
                                        ToastUtil.toastLongMessage(activity, msg);
                                        closeDialog();
                                    }
                                });
                            }
                        }).start();
                    }else{
                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_mailbox_input")));
                    }
                }else{
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_input_account")));
                }
            }
            @Override
            protected void onFastClick() {
            }
        });
    }

    @Override
    public void onStart() {
        // show runs first, so the view is visible when event 810 is logged.
        show();
        SDKInfo.sdkLog(context, 810, "");
    }

    @Override
    public void onStop() {
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setFind() {

    }


}
