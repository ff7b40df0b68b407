package com.ralvenor.sdk.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeHelper {

    /**
     * A login time relative to now in the device language, such as "5 minutes ago" or a date.
     */
    public static String friendlyTime(Context context, long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
