/*
 * Shows a reminder message taken from the bundle, with a button that opens RealNameView and an
 * optional close icon. On each start, onStart reads "clear" and "msg" from the bundle. The close
 * icon empties MiddleManager and finishes the activity.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

/**
 * 防沉迷提示
 */
public class GameRemindView extends BaseView {
    private Button btnRealName;
    private TextView tvContent;
    private ImageView iv_clear;
    /**
     * Keeps its last value when a later bundle has no "clear" key, so the icon's visibility
     * carries over between starts.
     */
    private boolean clear = false;

    public GameRemindView(Context context) {
        super(context);
    }

    public GameRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameRemindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(Context context) {

    }

    @Override
    public void onStart() {
        // Only a present "clear" key changes the flag; with a null bundle the icon follows the
        // earlier value, which starts as false (hidden).
        if(bundle!=null&&bundle.containsKey("clear")){
            clear = bundle.getBoolean("clear");
        }
        if(clear){
            iv_clear.setVisibility(VISIBLE);
        }else{
            iv_clear.setVisibility(GONE);
        }

        if (bundle != null) {
            // Without a "msg" key, tvContent keeps whatever text it already has.
            if (bundle.containsKey("msg")) {
                String msg = bundle.getString("msg");
                tvContent.setText(msg);
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setFind() {

    }

    @Override
    public void bindView() {
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_addiction_remind"), this);
        btnRealName = this.findViewById(getResId("id", "btn_real_name"));
        tvContent = this.findViewById(getResId("id", "tv_content"));
        iv_clear = this.findViewById(getResId("id", "iv_clear"));
    }

    @Override
    public void setListener() {
        btnRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // RealNameView gets its own bundle with isRemind set to false, built from this
                // view's context.
                bundle.putBoolean("isRemind", false);
                new RealNameView(context, bundle).initView(context);
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MiddleManager is emptied before the activity finishes, so no screen is kept for
                // the next time it opens.
                MiddleManager.getInstance().clear();
                activity.finish();
            }
        });
    }
}
