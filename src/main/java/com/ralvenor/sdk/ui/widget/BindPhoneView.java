/*
 * Lets a logged-in user bind a phone number in two steps. The SMS button sends the typed number to
 * the SMS endpoint, and the bind button sends the number, code, user id and token to the bind
 * endpoint. Both requests run on a new thread and report back through CallBackUtil callbacks. A
 * 60-second CountDownTimer, together with the isClick flag, blocks repeat SMS requests; the SMS
 * callback, the timer and onDetachedFromWindow all touch that flag. bindView must run before
 * setListener, because the listeners use the views it looks up.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends BaseView {
    private Button btnBind;
    private Button btnSms;
    private EditText editPhone;
    private EditText editVerification;
    private ImageView ivBack;
    /**
     * Gate for the SMS button: true lets a code request go out; it is set false once a code is
     * sent and back to true when the countdown ends or the view detaches.
     */
    private boolean isClick = true;


    public BindPhoneView(Context context) {
        super(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(Context context) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    @Override
    public void setFind() {

    }

    @Override
    public void bindView() {
        // The layout is inflated into this view itself, and every later findViewById call depends
        // on it, so the ids below must exist in that layout.
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_bind_phone"), this);
        btnBind = this.findViewById(getResId("id", "btn_bind"));
        editPhone = this.findViewById(getResId("id", "edit_phone"));
        editVerification = this.findViewById(getResId("id", "edit_verification"));
        btnSms = this.findViewById(getResId("id", "btn_sms"));
        ivBack = this.findViewById(getResId("id", "iv_back"));
    }

    @Override
    public void setListener() {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Requests a verification code for the typed number; clicks the listener classes as fast
        // clicks go to the empty onFastClick and do nothing.
        btnSms.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // While the countdown is running, a click is dropped without a toast or a request.
                if (!isClick) {
                    return;
                }
                final String phone_num = editPhone.getText().toString().trim();
                // The number is trimmed first, so input made only of spaces counts as empty and no
                // request is sent.
                if (phone_num.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_phone_input")));
                    return;
                }
                showDialog();
                // The POST is started on a separate thread, so the click handler returns at once
                // while the dialog stays up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> signParamsByMap = new HashMap<String, Object>();
                        signParamsByMap.put("phone_num", phone_num);
                        HttpRequest.sendPost(TzApi.SMS_SEND, AppUtil.createLinkStringByGet(signParamsByMap), new CallBackUtil() {
                            @Override
                            public void onResponse(String result) {
                                // The success work is posted to the view's thread because it
                                // starts the timer and will change the button text.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_sent")));
                                        countDownTimer.start();
                                        // The flag is cleared only after a confirmed send, so a
                                        // failed request leaves the button usable for a retry.
                                        isClick = false;
                                        closeDialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int code, final String result) {
                                // On failure the server's message is shown and the dialog closed,
                                // but the countdown is not started.
                                ToastUtil.toastLongMessage(context, result);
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
        btnBind.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                final String phone_num = editPhone.getText().toString().trim();
                if (phone_num.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_phone_input")));
                    return;
                }
                final String verification = editVerification.getText().toString().trim();
                // Checks run in a fixed order (phone, then code, then login state), and the first
                // failing check shows its toast and stops the click.
                if (verification.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_input")));
                    return;
                }
                if (!Global.getInstance().isLoginState()) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_login_later")));
                    return;
                }
                showDialog();
                // Event code 50 is logged before the request; the callbacks log 51 on success and
                // 52 on failure.
                SDKInfo.sdkLog(context, 50, "");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> signParamsByMap = new HashMap<String, Object>();
                        signParamsByMap.put("phone_num", phone_num);
                        signParamsByMap.put("sms_code", verification);
                        // The user id and token are read from Global on the worker thread, at the
                        // moment the request is built.
                        signParamsByMap.put("user_id", Global.getInstance().getUser_id());
                        signParamsByMap.put("token", Global.getInstance().getToken());
                        HttpRequest.sendPost(TzApi.BIND_PHONE_URL, AppUtil.createLinkStringByGet(signParamsByMap), new CallBackUtil() {
                            @Override
                            public void onResponse(String result) {
                                // On success the shared Global state records the binding (flag 1
                                // plus the number) before the screen closes.
                                Global.getInstance().setBind_phone(1);
                                Global.getInstance().setPhone(phone_num);
                                SDKInfo.sdkLog(context, 51, "");
                                ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_bound_phone_success")));
                                activity.finish();
                                closeDialog();
                            }

                            @Override
                            public void onFailure(int code, String result) {
                                ToastUtil.toastLongMessage(context, result);
                                // A failed bind keeps the screen open with the typed values, so
                                // the user can correct them and press bind again.
                                SDKInfo.sdkLog(context, 52, "");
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

    /**
     * The timer runs 60 000 ms and ticks about every 1 000 ms, so the button shows a countdown of
     * about 60 steps.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long mss) {

            // The button shows whole seconds left by integer division; for example, 42 500 ms
            // gives 42 between the two string resources.
            if (mss != 0) {
                //mss为毫秒数
                btnSms.setText(getResources().getString(getResId("string", "tz_text_miao_one")) + mss / 1000 + getResources().getString(getResId("string", "text_miao_two")));
            }
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button gets its normal label back and isClick is reset,
            // so a new code can be requested.
            btnSms.setText(getResources().getString(getResId("string", "tz_verification_gain")));
            isClick = true;
        }

    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            System.out.println("关闭定时器");
            // Cancelling stops further ticks from writing to the button of a view that is no
            // longer attached.
            countDownTimer.cancel();
            // Without this reset, a view detached mid-countdown would keep isClick false, because
            // onFinish never runs after cancel.
            isClick = true;
        }
    }
}
