/*
 * Base activity that forwards each lifecycle step, the back key, permission results and activity
 * results to the SDK, and registers itself as the ISDKListener. Every listener method is empty
 * except exit, which finishes and ends the process, so subclasses override them to react. Because
 * setListener runs in every onCreate, the most recently created activity receives login results.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.utils.Permission.MPermissionUtils;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

/**
 * SDK  所有Activity 继承此类 （不然无法使用 SDK 回调函数）
 *
 */

public class SDKBaseActivity extends Activity implements ISDKListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every activity built on this class hands itself to the single IXLEREX instance on
        // creation.
        IXLEREX.getInstance().onCreate(this);
        IXLEREX.getInstance().setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IXLEREX.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IXLEREX.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IXLEREX.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IXLEREX.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IXLEREX.getInstance().onRestart(SDKBaseActivity.this);
    }

    @Override
    public void onBackPressed() {
        // There is no super call here, so the back key never closes the activity by itself. IXLEREX
        // either dismisses the exit dialog or shows it.
        IXLEREX.getInstance().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // SDK teardown runs before super.onDestroy, so the RoundView is closed while the activity
        // is still alive.
        IXLEREX.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void LoginSuccess(String uid, String token, String authCode) {

    }

    @Override
    public void LoginFail(String msg, int code) {

    }

    @Override
    public void ReLoginSuccess(String uid, String token) {

    }

    @Override
    public void PaySuccess(String order) {

    }

    @Override
    public void PayFail(String msg, int code) {

    }

    @Override
    public void exitanCancel() {

    }

    @Override
    public void exit() {
        finish();
        // Calling System.exit after finish ends the whole process, not only this activity.
        System.exit(0);
    }

    @Override
    public void CallCarrierPay() {

    }

    @Override
    public void PayCancel() {

    }

    @Override
    public void goodsLssue(String txordernumber, String txgoodsid, String successmsg) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissionUtils handles the permission result first, and the default handling runs
        // after it.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TzService sees the activity result before the default handling in super.
        TzService.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

}
