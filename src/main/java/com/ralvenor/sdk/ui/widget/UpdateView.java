/*
 * Update prompt with cancel and go buttons: cancel finishes the activity, and go only opens the
 * progress dialog. bindView inflates the layout, setFind looks up the buttons, and setListener
 * attaches this view as their click listener.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralvenor.sdk.ui.base.BaseView;

/**
 * 更新类
 */
public class UpdateView extends BaseView implements View.OnClickListener {

    private Button update_cancel;   //更新取消按钮
    private Button update_away;  //更新前往按钮

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    protected void init(Context context) {

    }

    public UpdateView(Context context) {
        super(context);
    }

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Compares by reference with the looked-up buttons, so clicks from any other view fall
        // through and do nothing.
        if (v == update_cancel) {
            activity.finish();
        } else if (v == update_away) {
            // No further step follows the dialog here, so the dialog stays open.
            showDialog();

        }
    }

    //加载布局
    @Override
    public void bindView() {
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_update_main"), this);
    }

    //响应点击事件
    @Override
    public void setListener() {
        // The null checks mean a button gets the listener only if setFind found it before
        // setListener runs.
        if (null != update_cancel) {
            update_cancel.setOnClickListener(this);
        }
        if (null != update_away) {
            update_away.setOnClickListener(this);
        }
    }

    @Override
    public void setFind() {
        update_cancel = (Button) findViewById(getResId("id", "update_cancel"));
        update_away = (Button) findViewById(getResId("id", "update_away"));
    }

}
