/*
 * Hosts whichever view MiddleManager puts into the ii_middle container. initParam keeps the launch
 * bundle and reads isRemind, and initView registers the container and shows GameRemindView with
 * that bundle when isRemind is true. onDestroy clears the manager and empties the container. Back
 * presses are swallowed.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.ui.widget.GameRemindView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

public class RealNameActivity extends BaseActivity {

    private Bundle bundles;

    private RelativeLayout re_middle;

    private LinearLayout liContainer;

    private boolean isRemind;

    @Override
    public void initParam(Bundle arguments) {
        // Kept so initView can hand it to GameRemindView and read backgroundChange; it may be
        // null, which both reads check.
        this.bundles = arguments;
        if (arguments != null && arguments.containsKey("isRemind")) {
            isRemind = this.bundles.getBoolean("isRemind");
        }
    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_real_name_activity");
    }


    @Override
    public void setListener() {
    }

    @Override
    public void initView(View view) {

        re_middle = (RelativeLayout) findViewById(getResId("id", "ii_middle"));
        liContainer = (LinearLayout) findViewById(getResId("id", "li_container"));

        MiddleManager.getInstance().setMiddle(re_middle);
        if (isRemind) {
            MiddleManager.getInstance().changeUI(GameRemindView.class, this.bundles);
        }
        // The background changes only when backgroundChange is present and true.
        if (bundles != null && bundles.containsKey("backgroundChange") && bundles.getBoolean("backgroundChange")) {
            liContainer.setBackgroundResource(getResId("color", "ralvenor_bind_phone_background"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton and empties the container so the manager no longer holds this
        // destroyed screen's views.
        MiddleManager.getInstance().clear();
        re_middle.removeAllViews();
        re_middle = null;
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Left empty, so the system back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
