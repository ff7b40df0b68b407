package com.ralvenor.sdk.wxapi;

import android.app.Activity;

/**
 * 空包壳子
 *
 */
public class WXEntryActivity extends Activity {
}
