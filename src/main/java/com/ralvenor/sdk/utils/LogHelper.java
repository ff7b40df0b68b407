/*
 * Writes an error log line whose message is prefixed by the method name.
 */
package com.ralvenor.sdk.utils;

import android.util.Log;

public class LogHelper {

    public static void e(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }
}
