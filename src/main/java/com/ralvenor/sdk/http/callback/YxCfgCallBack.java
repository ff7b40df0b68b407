/*
 * Abstract callback that receives a response string on success only.
 */
package com.ralvenor.sdk.http.callback;

public abstract class YxCfgCallBack {
    public abstract void onYxCfgSuccess(String response);
}
