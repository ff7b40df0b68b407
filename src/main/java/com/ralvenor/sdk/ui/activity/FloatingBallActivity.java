/*
 * BaseActivity subclass that shows the ralvenor_floating_ball layout. During initView it reads the
 * Intent's goWhere extra and passes it to loadWebUrl.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

public class FloatingBallActivity extends BaseActivity{

	@Override
	public int bindLayout() {
		// All three orientation branches return the same layout, so orientation does not change
		// the result.
		int orient = this.getResources().getConfiguration().orientation;
		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
			return getResId("layout", "ralvenor_floating_ball");

		} else if (orient == Configuration.ORIENTATION_PORTRAIT) {

			return getResId("layout", "ralvenor_floating_ball");

		}

		return getResId("layout", "ralvenor_floating_ball");
	}

	@Override
	public void initView(View view) {

		// When the goWhere extra is missing, 1 is used.
		int loadWhere = this.getIntent().getIntExtra("goWhere", 1);
		loadWebUrl(loadWhere);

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

	private void loadWebUrl(int loadWhere){


	}
}
