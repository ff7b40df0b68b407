/*
 * Shows the bound phone number masked and offers to finish, to unbind, or to contact support. init
 * reads the number from Global and writes it through changPhoneNumber into tvPhone, so tvPhone
 * must already have been looked up by bindView. The unbind button either refuses with a toast or
 * switches the middle area to RemoveBindExecuteView through MiddleManager, and the support link
 * switches to KefuView.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.ToastUtil;

//已绑定显示

public class RemoveBindView extends BaseView {
    private TextView tvPhone;
    private Button btnConfirm;
    private Button btnRemoveBind;
    private TextView tvKefu;
    private ImageView iv_back;

    public RemoveBindView(Context context) {
        super(context);
    }

    public RemoveBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveBindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        String phoneNum = Global.getInstance().getPhone();
        tvPhone.setText(changPhoneNumber(phoneNum));

    }

    @Override
    public void bindView() {
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_remove_bind"), this);
        tvPhone = (TextView) findViewById(getResId("id", "tv_phone"));
        btnConfirm = (Button) findViewById(getResId("id", "btn_confirm"));
        btnRemoveBind = (Button) findViewById(getResId("id", "btn_remove_bind"));
        tvKefu = (TextView) findViewById(getResId("id", "tv_kefu"));
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();

            }
        });
        // Confirm does the same as back: it finishes the activity.
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //完成设置

                activity.finish();
            }
        });
        btnRemoveBind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A reg_sdk_id of 2 blocks unbinding with a toast; any other value moves on to the
                // unbind form.
                if (Global.getInstance().getReg_sdk_id() == 2) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_no_relieve_binding")));
                } else {
                    //跳转到解绑手机表单页
                    MiddleManager.getInstance().changeUI(RemoveBindExecuteView.class);
                }
            }
        });
        // Support is opened inside the same MiddleManager area rather than in a new activity.
        tvKefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //跳转到客服页面

                MiddleManager.getInstance().changeUI(KefuView.class);
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void setFind() {

    }

    //手机号码过滤
    public static String changPhoneNumber(String phoneNum) {
        // Masks characters 4 to 7 of strings longer than 10 characters, so "12345678901" becomes
        // "123****8901". Only the first 11 characters are kept, so "123456789012" also gives
        // "123****8901". Null, or a string of 10 characters or fewer, is returned unchanged.
        StringBuffer sb = new StringBuffer();
        if (phoneNum != null && phoneNum.length() > 10) {
            // Replacing the four-character middle with itself by "****" always yields "****",
            // whatever the digits are.
            phoneNum = sb.append(phoneNum.substring(0, 3)).append(
                    phoneNum.substring(3, 7).replace(phoneNum.substring(3, 7), "****")).
                    append(phoneNum.substring(7, 11)).toString();
        }
        return phoneNum;

    }

    @Override
    public void onStop() {

    }
}
