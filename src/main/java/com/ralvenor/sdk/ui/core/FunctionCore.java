/*
 * Lazily created single instance whose pay method opens the payment screen by starting PayActivity
 * from the given activity.
 */
package com.ralvenor.sdk.ui.core;

import android.app.Activity;
import android.content.Intent;

import com.ralvenor.sdk.ui.activity.PayActivity;

/**
 * 功能入口
 */
public class FunctionCore {

    private static FunctionCore functionCore;

    /**
     * 获取 实例
     */
    public static FunctionCore getInstance() {
        if (functionCore == null) {
            synchronized (FunctionCore.class) {
                functionCore = new FunctionCore();
            }
        }
        return functionCore;
    }

    /** 唤起支付界面 */
    public void pay(Activity context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

}
