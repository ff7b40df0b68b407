/*
 * Moves network results onto the main thread. onSeccess and onError may be called from any thread;
 * each posts a Runnable to one shared main-looper Handler, which later calls the subclass's
 * onResponse or onFailure with the same arguments, unconverted.
 */
package com.ralvenor.sdk.http.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * 结果回调
 */
public abstract class CallBackUtil<T> {

    private static final String TAG = CallBackUtil.class.getSimpleName();

    /**
     * Static, so every instance shares this Handler, and their callbacks run on the UI thread in
     * the order they were posted.
     */
    static Handler mMainHandler = new Handler(Looper.getMainLooper());
    //执行成功回调和失败回调的时候，不处理转换问题，直接输出给用户，由用户进行处理

    //成功时调用，切换到主线程回调 onResponse
    public void onSeccess(final String result) {
        //需要运行切换至主线程
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                //主线程成功回调
                onResponse(result);
            }
        });
    }

    //错误回调
    public void onError(final int status, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                //主线程失败回调
                onFailure(status, message);
            }
        });
    }

    //成功回调
    public abstract void onResponse(String result);

    //失败回调
    public abstract void onFailure(int status, String message);
}
