package com.ralvenor.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's application: keeps the application context for resources and the device language tag
 * (such as "zh-TW" or "en-US") sent with every request.
 */
public class IxleRexApplication extends Application {

    public static Context context;
    public static String language = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Locale locale = Locale.getDefault();
        language = TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
