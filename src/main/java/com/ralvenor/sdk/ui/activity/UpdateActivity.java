/*
 * Registers the ii_middle container with the MiddleManager singleton and shows UpdateView in it.
 * onDestroy clears the manager and empties the container so the singleton keeps no views of the
 * destroyed screen.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.ui.widget.UpdateView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

public class UpdateActivity extends BaseActivity {

    private RelativeLayout re_middle;


    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_update_activity");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView(View view) {
        re_middle = (RelativeLayout) findViewById(getResId("id", "ii_middle"));
        // The container is registered before changeUI, so the update view has somewhere to be
        // placed.
        MiddleManager.getInstance().setMiddle(re_middle);
        MiddleManager.getInstance().changeUI(UpdateView.class);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void initParam(Bundle arguments) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing comes after super.onDestroy, and re_middle is nulled last.
        MiddleManager.getInstance().clear();
        re_middle.removeAllViews();
        re_middle = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
