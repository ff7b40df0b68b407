/*
 * Keeps one process-wide instance, reached through getInstance, whose getter and setter pairs hold
 * device details, values taken from the server's config and the current session's user, token and
 * login flags. Nothing here checks or derives a value: each setter overwrites one field and each
 * getter returns the last value written. Volatile makes a write on one thread visible to a later
 * read on another. A sequence of several calls is still not atomic, so another thread can see
 * related fields, such as user_id and token, part way through being updated.
 */
package com.ralvenor.sdk.application;

import android.content.Context;

import org.json.JSONArray;

/**
 * Shared SDK state: device data, the server's config and the logged-in session. Fields are volatile
 * because worker threads read them to build requests.
 */
public class Global {

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing in this
     * class resets it.
     */
    private static Global instance;
    /**
     * Static and kept apart from the instance fields; it starts empty and is read through the
     * static getOaid_two without creating the instance.
     */
    private static volatile String oaid_two = "";

    /**
     * Holds whatever context is passed in. An Activity stored here stays reachable as long as this
     * singleton does, which is the whole process.
     */
    private volatile Context mContext;
    private volatile int width;
    private volatile int height;
    /**
     * The String fields from mac to app_ver start as empty strings, so their getters return ""
     * rather than null before any setter runs.
     */
    private volatile String mac = "";
    private volatile String androidId = "";
    private volatile String phoneModel = "";
    private volatile String sysVer = "";
    private volatile String appId = "";
    private volatile String channel_id = "";
    /**
     * The field name begins with "get", so its accessors are getGetVersionCode and
     * setGetVersionCode.
     */
    private volatile int getVersionCode;
    private volatile String app_ver = "";
    /**
     * toutiao_appid, real_auth_msg, fb_kf and both agreement URLs have no initializer. They stay
     * null until set, unlike the empty-string fields around them, so check the getter's result
     * before calling String methods on it.
     */
    private volatile String toutiao_appid;
    /**
     * Int fields with no initializer, this one and the xfq_, lg_, pv_status and no_account values,
     * read as 0 until their setter runs; this class gives no particular value a meaning and
     * accepts any int.
     */
    private volatile int preventionAddiction;
    private volatile String real_auth_msg;
    private volatile int real_auth;
    private volatile boolean loginPhoneOneKey;
    private volatile int shouquan_album_status;
    /**
     * Starts as an empty array, so getKf_detail returns non-null until setKf_detail is given null.
     * The getter returns the stored object itself, so a change made through it is seen by every
     * other reader.
     */
    private volatile JSONArray kf_detail = new JSONArray();
    private volatile String fb_kf;
    private volatile int shouquan_open_status;
    private volatile String register_agreement_url;
    private volatile String privacy_agreement_url;
    /**
     * Both URLs start empty, not null, so a not-yet-set URL gives an empty string.
     */
    private volatile String xfqUrl = "";
    private volatile String fbUrl = "";
    private volatile int xfq_open;
    private volatile int pv_status;
    private volatile int lg_fb;
    private volatile int lg_google;
    private volatile int no_account;
    private volatile int xfq_zh;
    private volatile int xfq_zx;
    private volatile int xfq_lb;
    private volatile int xfq_kf;
    private volatile int xfq_cz;
    private volatile int xfq_height;
    private volatile int xfq_width;
    /**
     * Starts at -1 instead of the int default 0, so getRv returns -1 until setRv is called.
     */
    private volatile int rv = -1;
    /**
     * The two retry values are plain ints and start at 0; nothing here checks that they are
     * positive.
     */
    private volatile int razer_pay_retry_span;
    private volatile int razer_pay_retry_total;
    private volatile String topup_title = "";
    private volatile String topup_content = "";
    /**
     * Every boolean in this class starts false, so before any setter runs the init, config and
     * login checks all read as not done.
     */
    private volatile boolean configMessage;
    private volatile boolean initState;
    /**
     * Starts at 0 and takes any int; this class gives the values no meaning.
     */
    private volatile int payState;
    /**
     * role_id, user_id, token, phone, nick and userName start as empty strings, so a test for "no
     * session yet" has to check for "" as well as null.
     */
    private volatile String role_id = "";
    private volatile String user_id = "";
    private volatile String token = "";
    private volatile int bind_phone;
    private volatile String phone = "";
    private volatile int reg_sdk_id;
    private volatile String nick = "";
    private volatile String userName = "";
    private volatile int is_new;
    private volatile boolean loginState;
    private volatile boolean loginConstraint;
    private volatile boolean loginCut;
    private volatile boolean firstLogin;
    /**
     * Both start as empty strings, like the device fields above.
     */
    private volatile String oaid = "";
    private volatile String af_cd = "";

    /**
     * Synchronized on the class, so two threads making the first call at the same time still
     * create only one instance. Every later call also takes the lock, which costs little because
     * the body only checks and returns.
     */
    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    /**
     * Static, so it works even if getInstance has never been called.
     */
    public static String getOaid_two() {
        return oaid_two;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Stores the reference as given, with no copy and no null check.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public int getGetVersionCode() {
        return getVersionCode;
    }

    public void setGetVersionCode(int getVersionCode) {
        this.getVersionCode = getVersionCode;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setToutiao_appid(String toutiao_appid) {
        this.toutiao_appid = toutiao_appid;
    }

    public int getPreventionAddiction() {
        return preventionAddiction;
    }

    public void setPreventionAddiction(int preventionAddiction) {
        this.preventionAddiction = preventionAddiction;
    }

    public String getReal_auth_msg() {
        return real_auth_msg;
    }

    public void setReal_auth_msg(String real_auth_msg) {
        this.real_auth_msg = real_auth_msg;
    }

    public int getReal_auth() {
        return real_auth;
    }

    public void setReal_auth(int real_auth) {
        this.real_auth = real_auth;
    }

    public void setLoginPhoneOneKey(boolean loginPhoneOneKey) {
        this.loginPhoneOneKey = loginPhoneOneKey;
    }

    public int getShouquan_album_status() {
        return shouquan_album_status;
    }

    public void setShouquan_album_status(int shouquan_album_status) {
        this.shouquan_album_status = shouquan_album_status;
    }

    public JSONArray getKf_detail() {
        return kf_detail;
    }

    /**
     * Stores this array reference itself. A later change to the caller's array shows through
     * getKf_detail, and null is accepted and then returned.
     */
    public void setKf_detail(JSONArray kf_detail) {
        this.kf_detail = kf_detail;
    }

    public String getFb_kf() {
        return fb_kf;
    }

    public void setFb_kf(String fb_kf) {
        this.fb_kf = fb_kf;
    }

    public void setShouquan_open_status(int shouquan_open_status) {
        this.shouquan_open_status = shouquan_open_status;
    }

    public String getRegister_agreement_url() {
        return register_agreement_url;
    }

    public void setRegister_agreement_url(String register_agreement_url) {
        this.register_agreement_url = register_agreement_url;
    }

    public String getPrivacy_agreement_url() {
        return privacy_agreement_url;
    }

    public void setPrivacy_agreement_url(String privacy_agreement_url) {
        this.privacy_agreement_url = privacy_agreement_url;
    }

    public String getXfqUrl() {
        return xfqUrl;
    }

    public void setXfqUrl(String xfqUrl) {
        this.xfqUrl = xfqUrl;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public int getXfq_open() {
        return xfq_open;
    }

    public void setXfq_open(int xfq_open) {
        this.xfq_open = xfq_open;
    }

    public int getPv_status() {
        return pv_status;
    }

    public void setPv_status(int pv_status) {
        this.pv_status = pv_status;
    }

    public int getLg_fb() {
        return lg_fb;
    }

    public void setLg_fb(int lg_fb) {
        this.lg_fb = lg_fb;
    }

    public int getLg_google() {
        return lg_google;
    }

    public void setLg_google(int lg_google) {
        this.lg_google = lg_google;
    }

    public int getNo_account() {
        return no_account;
    }

    public void setNo_account(int no_account) {
        this.no_account = no_account;
    }

    public void setXfq_zh(int xfq_zh) {
        this.xfq_zh = xfq_zh;
    }

    public void setXfq_zx(int xfq_zx) {
        this.xfq_zx = xfq_zx;
    }

    public void setXfq_lb(int xfq_lb) {
        this.xfq_lb = xfq_lb;
    }

    public void setXfq_kf(int xfq_kf) {
        this.xfq_kf = xfq_kf;
    }

    public void setXfq_cz(int xfq_cz) {
        this.xfq_cz = xfq_cz;
    }

    public int getXfq_height() {
        return xfq_height;
    }

    public void setXfq_height(int xfq_height) {
        this.xfq_height = xfq_height;
    }

    public int getXfq_width() {
        return xfq_width;
    }

    public void setXfq_width(int xfq_width) {
        this.xfq_width = xfq_width;
    }

    public int getRv() {
        return rv;
    }

    /**
     * Any value, -1 included, can be written back, so -1 from getRv does not prove that setRv was
     * never called.
     */
    public void setRv(int rv) {
        this.rv = rv;
    }

    public int getRazer_pay_retry_span() {
        return razer_pay_retry_span;
    }

    public void setRazer_pay_retry_span(int razer_pay_retry_span) {
        this.razer_pay_retry_span = razer_pay_retry_span;
    }

    public int getRazer_pay_retry_total() {
        return razer_pay_retry_total;
    }

    public void setRazer_pay_retry_total(int razer_pay_retry_total) {
        this.razer_pay_retry_total = razer_pay_retry_total;
    }

    public String getTopup_title() {
        return topup_title;
    }

    public void setTopup_title(String topup_title) {
        this.topup_title = topup_title;
    }

    public String getTopup_content() {
        return topup_content;
    }

    public void setTopup_content(String topup_content) {
        this.topup_content = topup_content;
    }

    public boolean isConfigMessage() {
        return configMessage;
    }

    public void setConfigMessage(boolean configMessage) {
        this.configMessage = configMessage;
    }

    public boolean isInitState() {
        return initState;
    }

    public void setInitState(boolean initState) {
        this.initState = initState;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    /**
     * Overwrites the token alone; user_id and the login flags are set by separate calls, and the
     * order of those calls is up to the caller.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getReg_sdk_id() {
        return reg_sdk_id;
    }

    public void setReg_sdk_id(int reg_sdk_id) {
        this.reg_sdk_id = reg_sdk_id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public boolean isLoginConstraint() {
        return loginConstraint;
    }

    public void setLoginConstraint(boolean loginConstraint) {
        this.loginConstraint = loginConstraint;
    }

    public boolean isLoginCut() {
        return loginCut;
    }

    public void setLoginCut(boolean loginCut) {
        this.loginCut = loginCut;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getOaid() {
        return oaid;
    }

    public String getAf_cd() {
        return af_cd;
    }
}
