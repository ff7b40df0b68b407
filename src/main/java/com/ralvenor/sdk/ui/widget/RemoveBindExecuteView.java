/*
 * Second step of unbinding a phone: the user enters the bound number and an SMS code, and the view
 * posts both to the unbind endpoint along with the logged-in user's id and token. The SMS button
 * posts the number to the code-sending endpoint on a worker thread. On success it starts a
 * 60-second countdown and clears isClick, so further presses return early until the timer finishes
 * or the view detaches. bindView must run before setListener, because the listeners dereference
 * the widgets it looks up. A successful unbind clears the phone state held in Global and closes
 * the activity.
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

//解绑手机2

public class RemoveBindExecuteView extends BaseView {
    private EditText editPhone;
    private EditText editVerification;
    private Button btnSms;
    private Button btnRemoveBind;
    private ImageView iv_back;

    /**
     * Gate for the SMS button, where true means a code may be requested. It turns false only after
     * a send succeeds and goes back to true in onFinish or onDetachedFromWindow, so a failed send
     * leaves the button usable.
     */
    private boolean isClick = true;

    public RemoveBindExecuteView(Context context) {
        super(context);
    }

    public RemoveBindExecuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveBindExecuteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        // The view inflates into itself, and each id is resolved from a type and a name string
        // through getResId, so renaming a layout id means changing the matching string here too.
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_remove_phone_execute"), this);
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        editPhone = (EditText) findViewById(getResId("id", "edit_phone"));
        editVerification = (EditText) findViewById(getResId("id", "editVerification"));
        btnSms = (Button) findViewById(getResId("id", "btn_sms"));
        btnRemoveBind = (Button) findViewById(getResId("id", "btn_remove_bind"));
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back closes the hosting activity rather than stepping to an earlier screen.
                activity.finish();
            }
        });
        btnSms.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Presses are ignored while the countdown from an earlier successful send is
                // running.
                if (!isClick) {
                    return;
                }
                String phone_num = editPhone.getText().toString().trim();
                // The number is trimmed first, so input of only spaces counts as empty and no
                // request is made.
                if (phone_num.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_phone_input")));
                    return;
                }
                // The progress dialog opened here is closed in both the success and the failure
                // callbacks.
                showDialog();
                // The network call runs on a new thread so the click handler returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("phone_num", phone_num);
                        // The map is turned into a query-style string and posted to the SMS
                        // endpoint; only phone_num is sent.
                        HttpRequest.sendPost(TzApi.SMS_SEND, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                // post queues these updates on this view's UI thread, where the
                                // toast, the timer start and later button text changes happen.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_sent")));
                                        // Starting the timer and clearing isClick together lock
                                        // the button for 60 seconds, and onFinish undoes both.
                                        countDownTimer.start();
                                        isClick = false;
                                        closeDialog();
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
        btnRemoveBind.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String phone_num = editPhone.getText().toString().trim();
                if (phone_num.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_phone_input")));
                    return;
                }
                String verification = editVerification.getText().toString().trim();
                if (verification.length() == 0) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_verification_input")));
                    return;
                }
                // The login check runs after both field checks, so an empty field is reported
                // first even when the user is not logged in.
                if (!Global.getInstance().isLoginState()) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_login_later")));
                    return;
                }
                showDialog();
                // Logs event 54 before the request; the callbacks log 55 on success and 56 on
                // failure.
                SDKInfo.sdkLog(context, 54, "");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("phone_num", phone_num);
                        params.put("sms_code", verification);
                        // user_id and token are read from Global at send time on the worker
                        // thread.
                        params.put("user_id", Global.getInstance().getUser_id());
                        params.put("token", Global.getInstance().getToken());
                        HttpRequest.sendPost(TzApi.UNBIND_PHONE_URL, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                // Setting the bind flag to 0 and the stored number to an empty
                                // string in Global is what lets other screens see that no phone is
                                // bound.
                                Global.getInstance().setBind_phone(0);
                                Global.getInstance().setPhone("");
                                SDKInfo.sdkLog(context, 55, "");
                                ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_relieve_binding_success")));
                                activity.finish();
                                closeDialog();
                            }

                            @Override
                            public void onFailure(int code, String desc) {
                                ToastUtil.toastLongMessage(context, desc);
                                SDKInfo.sdkLog(context, 56, "");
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
    public void onStart() {

    }

    @Override
    public void setFind() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick writes the whole seconds left between
     * two string resources, so 42,700 ms left shows as 42.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished != 0) {
                btnSms.setText(getResources().getString(getResId("string", "tz_text_miao_one")) + millisUntilFinished / 1000
                        + getResources().getString(getResId("string", "text_miao_two")));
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
        // Cancelling stops ticks from writing to a detached button, and resetting isClick lets the
        // button request a code again if the view is shown later.
        if (countDownTimer != null) {
            System.out.println("关闭定时器");
            countDownTimer.cancel();
            isClick = true;
        }
    }
}
