package com.ixlerex.tzchannellibrary.ixlerex.listener;

/**
 * Callbacks the SDK makes to the game's activity (SDKBaseActivity implements it).
 */
public interface ISDKListener {

    void LoginSuccess(String uid, String token, String authCode);

    void LoginFail(String msg, int code);

    void ReLoginSuccess(String uid, String token);

    void PaySuccess(String order);

    void PayFail(String msg, int code);

    void exitanCancel();

    void exit();

    void CallCarrierPay();

    void PayCancel();

    void goodsLssue(String txordernumber, String txgoodsid, String successmsg);
}
