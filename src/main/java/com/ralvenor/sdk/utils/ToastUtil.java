/*
 * Shows one custom-layout toast at a time, built on the main thread, so callers on any thread can
 * use it. Both methods share the static mToast. Each cancels the toast already on screen before
 * showing a new one, so a newer message replaces an older one instead of waiting behind it.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;
    /**
     * Bound to the main looper, so each posted toast is built and shown on the UI thread, in the
     * order the calls were made.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static final void toastLongMessage(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling and clearing the previous toast keeps only the latest message visible
                // when several calls arrive quickly.
                if (ToastUtil.mToast != null) {
                    ToastUtil.mToast.cancel();
                    ToastUtil.mToast = null;
                }
                ToastUtil.mToast = new Toast(context.getApplicationContext());
                // The layout and its TextView id are looked up by resource name through FileUtil
                // at run time, not through generated R constants.
                View inflate = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_toast"), null);
                ((TextView) inflate.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_toast"))).setText(message);
                ToastUtil.mToast.setDuration(Toast.LENGTH_LONG);
                ToastUtil.mToast.setView(inflate);
                ToastUtil.mToast.show();
            }
        });
    }

    public static final void toastShortMessage(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ToastUtil.mToast != null) {
                    ToastUtil.mToast.cancel();
                    ToastUtil.mToast = null;
                }
                ToastUtil.mToast = new Toast(context.getApplicationContext());
                // The layout is inflated with the caller's context, while the Toast itself is
                // built on the application context.
                View inflate = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_toast"), null);
                ((TextView) inflate.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_toast"))).setText(message);
                // Otherwise this matches toastLongMessage.
                ToastUtil.mToast.setDuration(Toast.LENGTH_SHORT);
                ToastUtil.mToast.setView(inflate);
                ToastUtil.mToast.show();
            }
        });
    }
}
