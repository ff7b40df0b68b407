/*
 * Copies a string to the system clipboard as plain text with the label "Label", replacing the
 * current primary clip.
 */
package com.ralvenor.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {
    public static void saveDataToClip(Context context, String data) {
        ClipboardManager mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData mClipData = ClipData.newPlainText("Label", data);
        mClipboardManager.setPrimaryClip(mClipData);
    }
}
