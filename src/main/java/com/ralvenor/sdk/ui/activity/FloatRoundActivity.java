/*
 * Minimal BaseActivity subclass: every hook is empty, and bindLayout returns 0 instead of a
 * resource looked up by name.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class FloatRoundActivity extends BaseActivity{

	@Override
	public int bindLayout() {
		return 0;
	}

	@Override
	public void initView(View view) {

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

}
