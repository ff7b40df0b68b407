/*
 * Abstract callback whose subclasses supply logout and exit-game handling.
 */
package com.ralvenor.sdk.http.callback;

/**
 * 注销接口回调
 */
public abstract class LogOutCallBack {
    public abstract void onLogOut();
    public abstract void doExitGame();
}
