/*
 * A static table holds one pending listener per request code from the moment a request is made
 * until its result is forwarded. The request side keeps only the permissions not yet granted and
 * asks for just those. The result side removes the entry first and reports granted only when at
 * least one result came back and every result is granted.
 */
package com.ralvenor.sdk.utils.Permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: answers at once when everything is granted, otherwise asks and
 * hands the answer, forwarded from the activity's onRequestPermissionsResult, to the listener.
 */
public class MPermissionUtils {

    /**
     * Keyed by request code, so a second request with the same code replaces the earlier listener
     * before its result arrives.
     */
    private static final SparseArray<OnPermissionListener> pending = new SparseArray<>();

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        // Below Android 6 nothing is checked here, so the denied list stays empty and the listener
        // hears granted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pending.put(requestCode, listener);
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = pending.get(requestCode);
        if (listener == null) {
            return;
        }
        // The entry is removed before notifying, so a second result for the same code finds no
        // listener and is ignored.
        pending.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        // An empty result array counts as denied, not granted.
        if (grantResults.length > 0) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
