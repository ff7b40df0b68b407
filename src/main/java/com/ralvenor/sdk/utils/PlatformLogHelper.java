/*
 * Writes a verbose log message under the given tag.
 */
package com.ralvenor.sdk.utils;

import android.util.Log;

public class PlatformLogHelper {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
