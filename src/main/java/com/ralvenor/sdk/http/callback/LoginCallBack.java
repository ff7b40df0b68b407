/*
 * Abstract login listener: success brings a user id and token, failure a message, cancel nothing.
 */
package com.ralvenor.sdk.http.callback;

/**
 * 登陆接口回调
 */
public abstract class LoginCallBack {
    public abstract void onLoginSuccess(String userid,String token);

    public abstract void onLoginFailed(String msg);
    
    //  取消登录时回调
    public abstract void onLoginCancel();
}
