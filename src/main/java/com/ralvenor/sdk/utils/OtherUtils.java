/*
 * Gathers device and app facts for the SDK: the Wi-Fi hardware address, the Android id, build
 * fields, this package's version and an id made once per install. The hardware-address and package
 * lookups catch exceptions and return "" or 0 instead of throwing. The install id is stored in
 * shared preferences the first time it is asked for and is read back on later calls. getAdId
 * builds on both ids, taking the Android id and falling back to the install id when it is empty.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;

import java.net.NetworkInterface;
import java.util.UUID;

public class OtherUtils {

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The Wi-Fi hardware address, or "" when the system hides it.
     */
    public static String getMAC(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // If there is no wlan0 interface, or it has no hardware address, the result is "".
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two uppercase hex digits, with a colon before every byte but
                // the first; the bytes 0x0A and 0xFF give "0A:FF".
                builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with no extra flags, and turns any failure into null so that
     * each caller picks its own fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Apps cannot read the IMEI on current Android versions, so this is always "".
     */
    public static String getIMEI(Context context) {
        return "";
    }

    public static String getUuid() {
        // Prefers the application's static context and falls back to the one kept in Global; with
        // neither there is no preferences store to read, so the id is "".
        Context context = IxleRexApplication.context != null ? IxleRexApplication.context : Global.getInstance().getmContext();
        return context == null ? "" : getUuid(context);
    }

    /**
     * The install's id, made once and kept under "uuid" in the PreferencesTZPlatform preferences.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        // An empty stored value is treated like a missing one and is replaced.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is saved before it is returned, and
            // because the method is synchronized two first calls in one process cannot store
            // different ids.
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * A stable device id for guest accounts: the Android id, else the install's uuid.
     */
    public static String getAdId(Context context) {
        String id = getAndroidId(context);
        return TextUtils.isEmpty(id) ? getUuid(context) : id;
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10dp at density
        // 1.75 is 17.5, plus 0.5 is 18.0, which gives 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
