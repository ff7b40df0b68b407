package com.ralvenor.sdk.api;

/**
 * The platform's HTTP endpoints. Every URL is built on one base address, read once from the system
 * property "tz.api.base" (loopback by default, where the platform stand-in listens). GET constants end
 * in "?" because HttpRequest appends the query with no separator; NOTIFICATION is a prefix for the app id.
 */
public class TzApi {
    /** -1 means the test environment, which only shows a warning at init. */
    public static int test = 0;

    public static String BASE = System.getProperty("tz.api.base", "http://localhost:8765/");

    public static String CONFIG_URL = BASE + "sdk/config?";
    public static String ORDER_INFO = BASE + "pay/order_info?";
    public static String YX_CFG = BASE + "sdk/yx_cfg?";
    public static String VR_INFO = BASE + "android/ver_status?";
    public static String NOTIFICATION = BASE + "pay/google/notify/";
    public static String LOGIN_URL = BASE + "sdk/login";
    public static String API_INFO = BASE + "sdk/user_info";
    public static String VR_CG = BASE + "sdk/version_check";
    public static String SMS_SEND = BASE + "sdk/sms_send";
    public static String BIND_PHONE_URL = BASE + "sdk/bind_phone";
    public static String UNBIND_PHONE_URL = BASE + "sdk/unbind_phone";
    public static String USER_MAILBOX_BY = BASE + "sdk/mailbox_check";
    public static String SEND_MAILBOX_CODE = BASE + "sdk/mailbox_code";
    public static String MAILBOX_PWD_URL = BASE + "sdk/mailbox_reset_pwd";
    public static String FIND_ACCOUNT_MAILBOX = BASE + "sdk/mailbox_find_account";
    public static String USER_REAL_AUTH = BASE + "sdk/real_auth";
    public static String ADDICTION_URL = BASE + "sdk/addiction";
    public static String PS_WAY = BASE + "pay/way";
    public static String PAY_LIST = BASE + "pay/list";
    public static String PAY_INFO = BASE + "pay/create";
    public static String SAT_LOG = BASE + "sat/log";
    public static String EVENT_STORE = BASE + "sdk/event_store";
    public static String DATA_REPORT = BASE + "sdk/role_report";
    public static String APP_LOG = BASE + "log/app";
    public static String LOG_TT = BASE + "log/tt";
}
