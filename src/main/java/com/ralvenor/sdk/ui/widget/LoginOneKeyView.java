/*
 * Inflates the one-key phone login layout into this view. Every other lifecycle hook is left
 * empty, so the screen has no listeners, state or network calls of its own.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralvenor.sdk.ui.base.BaseView;

public class LoginOneKeyView extends BaseView {
    public LoginOneKeyView(Context context) {
        super(context);
    }

    public LoginOneKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginOneKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
    }

    public void bindView() {
        // The inflated root is kept in showInMiddle, as the other BaseView screens in this package
        // do.
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_phone_onekey"), this);
    }

    public void setListener() {
    }

    public void onStart() {
    }
    public void setFind() {
    }

    public void onStop() {
    }
}
