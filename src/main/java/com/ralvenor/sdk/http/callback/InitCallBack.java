/*
 * Two abstract callbacks that a subclass overrides to learn how init ended.
 */
package com.ralvenor.sdk.http.callback;

public abstract class InitCallBack {
    public abstract void onInitSuccess();

    public abstract void onInitFailed();
}
