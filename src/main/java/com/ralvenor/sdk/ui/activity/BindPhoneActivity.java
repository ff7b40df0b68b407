/*
 * Hosts the phone-binding pages in a container whose content is swapped through MiddleManager.
 * initView registers the container and picks the first page from Global. It opens RemoveBindView
 * when getReg_sdk_id() is 2, BindPhoneView when no phone is stored, and RemoveBindExecuteView
 * otherwise. The back key first goes to MiddleManager's history and finishes the activity when
 * goBack returns false. onDestroy clears the manager and empties the container.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.widget.BindPhoneView;
import com.ralvenor.sdk.ui.widget.RemoveBindExecuteView;
import com.ralvenor.sdk.ui.widget.RemoveBindView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

public class BindPhoneActivity extends BaseActivity {

	private RelativeLayout re_middle;

	@Override
	public int bindLayout() {

		return getResId("layout", "ralvenor_bind_phone_activity");
	}

	@Override
	public void initView(View view) {

		re_middle = (RelativeLayout) findViewById(getResId("id", "ii_middle"));

		// The container must be registered with MiddleManager before changeUI is called.
		MiddleManager.getInstance().setMiddle(re_middle);

		if (Global.getInstance().getReg_sdk_id() == 2) {

			MiddleManager.getInstance().changeUI(RemoveBindView.class);

		} else if(TextUtils.isEmpty(Global.getInstance().getPhone())){
			
			MiddleManager.getInstance().changeUI(BindPhoneView.class);

		} else {
			
			MiddleManager.getInstance().changeUI(RemoveBindExecuteView.class);
			
		}

	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void initParam(Bundle savedInstanceState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// MiddleManager is reached through a shared getInstance, so it is cleared here, and the
		// container is emptied and released.
		MiddleManager.getInstance().clear();
		re_middle.removeAllViews();
		re_middle = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed when goBack returns true; otherwise the activity finishes.
		// Every path other than a consumed back returns false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (MiddleManager.getInstance().goBack()) {

				return true;
			} else {

				finish();
			}
		}

		return false;
	}

}
