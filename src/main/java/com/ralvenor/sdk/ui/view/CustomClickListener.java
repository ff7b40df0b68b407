/*
 * Debounces clicks: a click more than the interval after the last accepted one goes to
 * onSingleClick, and any sooner goes to onFastClick. Subclasses implement both; the interval
 * defaults to 800 ms.
 */
package com.ralvenor.sdk.ui.view;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click is always accepted.
     */
    private long mLastClickTime;
    private long timeInterval = 800L;

    public CustomClickListener() {

    }

    public CustomClickListener(long interval) {
        this.timeInterval = interval;
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick();

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // With 800 ms: accepted at 1000, a click at 1500 is fast and leaves the time at 1000, so
        // 1900 is accepted; a gap of exactly 800 counts as fast.
        if (nowTime - mLastClickTime > timeInterval) {
            // 单次点击事件
            onSingleClick(v);
            //更新上次点击的时间
            mLastClickTime = nowTime;
        } else {
            // 快速多次点击事件
            onFastClick();
        }
    }
}
