/*
 * Resets a password with a code sent to a mailbox. The mailbox comes only from the bundle read in
 * onStart, and both requests send that stored value, so the screen expects to be opened with a
 * bundle holding "mailbox". The code button posts the mailbox on a worker thread. Once the code is
 * sent, it starts a 60-second countdown and clears isClick until the timer ends or the view
 * detaches. The reset button checks both fields and posts mailbox, code and new password; on
 * success it removes this screen and LoginPwdView from MiddleManager and restarts the LoginView
 * that MiddleManager holds.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

public class ResetPwdView extends BaseView {
    private ImageView iv_back;
    private EditText editVerification;
    private EditText editPwd;
    private Button btnSms;
    private TextView tvKefu;
    private Button btnReset;
    /**
     * True while a code may be requested. It is cleared only after a successful send and restored
     * by the timer's onFinish or on detach.
     */
    private boolean isClick = true;
    /**
     * Set only in onStart from the bundle; it stays null if no bundle or key was ever given and is
     * sent as it is.
     */
    private String mailbox;

    public ResetPwdView(Context context) {
        super(context);
    }

    public ResetPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        // Portrait gets its own layout. Both layouts must define the same ids, because the lookups
        // below are shared.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_reset_pwd_portrait"), this);
        } else {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_reset_pwd"), this);
        }
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        editVerification = (EditText) findViewById(getResId("id", "edit_verification"));
        editPwd = (EditText) findViewById(getResId("id", "edit_pwd"));
        btnSms = (Button) findViewById(getResId("id", "btn_sms"));
        tvKefu = (TextView) findViewById(getResId("id", "tv_kefu"));
        btnReset = (Button) findViewById(getResId("id", "btn_reset"));
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps MiddleManager to the previous screen instead of closing the activity.
                MiddleManager.getInstance().goBack();
            }
        });
        tvKefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到客服页面

                MiddleManager.getInstance().changeUI(KefuView.class);
            }
        });
        btnSms.setOnClickListener(new CustomClickListener() {

            @Override
            protected void onSingleClick(View v) {
                // There is no field check here, since the only value sent is the mailbox taken
                // from the bundle.
                if (!isClick) {
                    return;
                }
                // The dialog is closed by whichever callback runs.
                showDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("mailbox", mailbox);
                        // Only the mailbox is posted to the code endpoint.
                        HttpRequest.sendPost(TzApi.SEND_MAILBOX_CODE, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_sent")));
                                        countDownTimer.start();
                                        isClick = false;
                                        closeDialog();
                                        // After a successful send, focus goes straight to the new
                                        // password field.
                                        editPwd.requestFocus();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String desc) {
                                ToastUtil.toastLongMessage(context, desc);
                                closeDialog();
                            }
                        });
                    }
                }).start();
            }

            // Left empty, so a click that CustomClickListener reports as fast does nothing.
            @Override
            protected void onFastClick() {
            }
        });
        btnReset.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                final String verification = editVerification.getText().toString().trim();
                // TextUtils.isEmpty on the trimmed text rejects a field holding only spaces.
                if (TextUtils.isEmpty(verification)) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_input")));
                    return;
                }
                // The password is trimmed before checking and before sending, so spaces at either
                // end are not part of the value posted.
                final String pwd = editPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_reset_pwd_input")));
                    return;
                }

                showDialog();
                // Logs event 85 before sending; 86 follows on success and 87 on failure.
                SDKInfo.sdkLog(context, 85, "");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("mailbox", mailbox);
                        params.put("code", verification);
                        params.put("new_psw", pwd);
                        HttpRequest.sendPost(TzApi.MAILBOX_PWD_URL, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_reset_password_success")));
                                        SDKInfo.sdkLog(context, 86, "");
                                        closeDialog();
                                        // Both password screens are removed from MiddleManager,
                                        // then the LoginView it holds is fetched and its onStart
                                        // is run again.
                                        MiddleManager.getInstance().goRemove(ResetPwdView.class);
                                        MiddleManager.getInstance().goRemove(LoginPwdView.class);
                                        BaseView baseView = MiddleManager.getInstance().getSpecifyUI(LoginView.class);
                                        // instanceof is also false for a null result, so onStart
                                        // runs only when a LoginView is actually held.
                                        if (baseView instanceof LoginView) {
                                            baseView.onStart();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String desc) {
                                ToastUtil.toastLongMessage(context, desc);
                                SDKInfo.sdkLog(context, 87, "");
                                closeDialog();
                            }
                        });

                    }
                }).start();

            }

            @Override
            protected void onFastClick() {
            }
        });
    }

    @Override
    public void setFind() {

    }


    @Override
    public void onStart() {

        // show runs before the bundle checks, so the screen becomes visible even when no mailbox
        // is supplied.
        show();
        // With no bundle, mailbox keeps whatever value it had before.
        if (bundle == null) {
            return;
        }
        // A bundle without the key also leaves mailbox unchanged.
        if (bundle.containsKey("mailbox")) {
            mailbox = bundle.getString("mailbox");
        }
    }

    @Override
    public void onStop() {
        hide();
    }

    /**
     * 60-second countdown in 1-second ticks. The button shows whole seconds with an S suffix, so
     * 9,800 ms left shows "9S".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished != 0) {
                btnSms.setText(millisUntilFinished / 1000 + "S");
            }
        }

        @Override
        public void onFinish() {
            btnSms.setText(getResources().getString(getResId("string", "tz_verification_gain")));
            // Requests are allowed again only once the full minute has passed.
            isClick = true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from writing to a detached button, and resetting isClick lets a
        // later showing request a code again.
        if (countDownTimer != null) {
            System.out.println("关闭定时器");
            countDownTimer.cancel();
            isClick = true;
        }
    }
}
