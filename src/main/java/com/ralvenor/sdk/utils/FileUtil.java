/*
 * Runtime lookups by name. Resource ids come from Resources.getIdentifier in the package returned
 * by getMyPackageName. Styleable arrays and indexes are read by reflection from the app's
 * generated R classes. The file also checks whether an Activity is finishing or destroyed and
 * reads manifest meta-data as a string. A failed lookup prints or logs the error and returns a
 * fallback (null, 0 or "") instead of throwing.
 */
package com.ralvenor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public class FileUtil {
    /**
     * Resolves a resource by type and name, e.g. ("string", "tz_jinrong_no") gives the id of
     * R.string.tz_jinrong_no. getIdentifier returns 0 when no such resource exists.
     */
    public static int getResIdFromFileName(Context context, String resIdType, String fileName) {
        return context.getResources().getIdentifier(fileName, resIdType, getMyPackageName(context));
    }

    public static int[] getStyleableIntArray(Context context, String fieldName) {
        try {

            // Get R.styleable class.
            Class<?> c = Class.forName(context.getPackageName() + ".R$styleable");
            // Get array field.
            for (Field f : c.getFields()) {
                if (f.getName().equals(fieldName)) {
                    // Only deal with int.
                    return (int[])f.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getStyleableFieldId(Context context, String styleName, String attrName) {
        String androidR = context.getPackageName() + ".R";

        // Styleable attribute indexes are named "<style>_<attr>", e.g. "MyView" and "textColor"
        // give the field "MyView_textColor".
        String aStyleName = styleName + "_" + attrName;

        try {

            // Get R.styleable class.
            Class<?> c = Class.forName(androidR);
            // Walks the nested classes of R and keeps only the one whose simple name is
            // "styleable".
            Class<?>[] classes = c.getClasses();
            for (Class<?> item : classes) {
                if (item.getSimpleName().equals("styleable")) {
                    Field[] fields = item.getFields();
                    // Get array field.
                    for (Field f : fields) {
                        if (f.getName().equals(aStyleName)) {
                            // Only deal with int.
                            return (Integer)f.get(null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getMyPackageName(Context context) {
        try {
            // Asks the package manager for this app's own package info. Null is returned only if
            // that lookup throws.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isDestroy(Activity mActivity) {

        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // null and isFinishing alone.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }



    }


    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.get returns null for a missing key, which String.valueOf turns into the text
            // "null" rather than "".
            Object value = applicationInfo.metaData.get(name);
            return String.valueOf(value);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ralvenorSdk",  "getMetaData meta-data:" + name + " not found: " + e.getMessage());
        }
        // Reached only when the package lookup throws NameNotFoundException.
        return "";
    }
}
